package com.elrorio.filetransfer;

import com.elrorio.util.Timeout;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Uploads a local folder with its subfolders into the remote folder of that name (or of the name given),
 * below the transfer's current remote folder.
 */
public class UploadDirectoryOperation extends DirectoryOperation<File> {

    private final File localDirectory;
    private final String remoteDirectory;
    /**
     * Each collected local file maps to its full remote path. The map is concurrent because the
     * files may be shared among several connections at once.
     */
    private final Map<File, String> remoteNames = new ConcurrentHashMap<>();

    /**
     * @param remoteDirectory  the remote folder's name, or "" for the local folder's
     * @param concurrencyLevel the number of connections to share the files, or null for the transfer's own
     */
    public UploadDirectoryOperation(TransferMode mode, File localDirectory, String remoteDirectory, boolean resume,
                                    boolean preserveTimestamp, int attempts, Timeout attemptPeriod,
                                    Integer concurrencyLevel) {
        super(mode, resume, preserveTimestamp, attempts, attemptPeriod, concurrencyLevel);
        this.localDirectory = localDirectory;
        this.remoteDirectory = remoteDirectory;
    }

    /** Stops the upload of the file. */
    public void abort(File file) {
        abortFile(file.getAbsoluteFile());
    }

    List<File> prepare(FileTransfer transfer) throws FileTransferException {
        String remote = join(transfer.getDir(), remoteDirectory.isEmpty() ? localDirectory.getName() : remoteDirectory);
        List<File> files = new ArrayList<>();
        // Cleared so that a second prepare on the same operation drops the paths of the earlier
        // run.
        remoteNames.clear();
        // Starting from the absolute folder makes every collected File absolute, which matches the
        // key that abort(File) passes on.
        collect(transfer, localDirectory.getAbsoluteFile(), remote, files);
        return files;
    }

    void transferFile(FileTransfer transfer, File file) throws FileTransferException {
        String remoteName = remoteNames.get(file);
        transfer.upload(file, remoteName, resume);
        if (preserveTimestamp) {
            transfer.setFileTimestamp(remoteName, new Date(file.lastModified()));
        }
    }

    private void collect(FileTransfer transfer, File directory, String remote, List<File> files)
            throws FileTransferException {
        // Remote folders are made as they are met, before any of their files are uploaded. An
        // empty local folder therefore still gets a remote one.
        if (!transfer.exists(remote)) {
            transfer.makeDir(remote);
        }
        File[] children = directory.listFiles();
        // listFiles gives null for a non-folder or on an I/O error. Such a folder is treated as
        // empty, and the run does not fail.
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // Subfolders are walked depth first. Only files go into the list; folders are made
                // on the way.
                collect(transfer, child, join(remote, child.getName()), files);
            } else {
                files.add(child);
                remoteNames.put(child, join(remote, child.getName()));
            }
        }
    }
}
