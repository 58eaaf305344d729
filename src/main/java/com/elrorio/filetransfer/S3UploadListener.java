package com.elrorio.filetransfer;

import com.elrorio.inet.s3.S3Exception;
import com.elrorio.inet.s3.S3Listener;
import com.elrorio.inet.s3.S3Service;
import com.elrorio.inet.s3.TransferEvent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The S3 service of an {@link S3FileTransfer}, which hears its own uploads and tells them to
 * the listeners of the transfer it is attached to. An {@link S3UploadThread}'s transfer
 * attaches its service to the transfer that started the thread: it then works over that
 * transfer's connection, and that transfer's listeners hear of its files. Uploads made under
 * a temporary key are recorded here, and get their own keys once all are up.
 */
class S3UploadListener extends S3Service implements S3Listener {

    /**
     * The transfer whose listeners hear of this service's uploads; attach() changes it, so events
     * go to whichever transfer was attached last.
     */
    private S3FileTransfer owner;
    private final Vector<String[]> uploads = new Vector<String[]>();
    /**
     * Start time of each local file path, from its first progress event to its completion; both
     * callbacks use it only under its own lock.
     */
    private final Map<String, Long> started = new HashMap<String, Long>();

    S3UploadListener(S3FileTransfer owner, String accessKey, String secretKey) {
        super(accessKey, secretKey);
        this.owner = owner;
        // The service reports its own transfers to itself, which is how they reach the owner's
        // listeners.
        addListener(this);
    }

    /** Works over the other transfer's connection from now on, and tells its listeners. */
    void attach(S3FileTransfer owner) {
        this.owner = owner;
        // This service's own client is shut down before it takes the attached transfer's, so from
        // here on both send over that one client.
        getClient().shutdown();
        setClient(S3FileTransfer.uploadListenerOf(owner).getClient());
    }

    /** Notes an object stored under a temporary key, to be given its key by {@link #renameUploads()}. */
    void recordUpload(String bucket, String temporaryKey, String key) {
        uploads.add(new String[]{bucket, temporaryKey, key});
    }

    /** Copies each recorded upload to its own key and deletes it under the temporary one. */
    void renameUploads() throws S3Exception {
        while (!uploads.isEmpty()) {
            // Each upload leaves the list before its copy, so a failing copy or delete throws with
            // that entry gone and the later ones still recorded.
            String[] upload = uploads.remove(0);
            copyObject(upload[0], upload[1], upload[2]);
            deleteObject(upload[0], upload[1]);
        }
    }

    public void transferProgress(TransferEvent event, long bytes, long totalBytes) {
        synchronized (started) {
            // Only the first progress event of a path sets its start; later ones keep it.
            if (!started.containsKey(event.getFilePath())) {
                started.put(event.getFilePath(), System.currentTimeMillis());
            }
        }
        // Mode 0 marks an upload, as in SftpTransfer's uploads.
        owner.fireEvent(new FileTransferProgressEvent(owner, event.getFileName(), event.getKeyPath(),
                event.getFilePath(), 0, bytes, bytes, totalBytes));
    }

    public void transferComplete(TransferEvent event) {
        Long start;
        synchronized (started) {
            start = started.remove(event.getFilePath());
        }
        // A completion with no progress seen before it reports a time of 0; the size is that of
        // the local file when it completes.
        long time = start == null ? 0 : System.currentTimeMillis() - start;
        owner.fireEvent(new FileTransferUploadEvent(owner, event.getFileName(), event.getKeyPath(),
                event.getFilePath(), new File(event.getFilePath()).length(), time));
    }
}
