package com.elrorio.ftpapplet;

import com.elrorio.filetransfer.DownloadDirectoryOperation;
import com.elrorio.filetransfer.FileEntry;
import com.elrorio.filetransfer.FileErrorEvent;
import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.filetransfer.FileTransferException;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

/**
 * One of a {@link LocalDirTransfer}'s workers: over a connection of its own, opened in the
 * session's current remote folder, it downloads its share of the remote pane's entries
 * ({@link FileEntry2}) into the transfer's local folder, each folder with all it holds,
 * making the local folders that the listing of the folder above lacks. A local file that is
 * there already is kept unless it is to be overwritten. A failed file is reported to the
 * session and the others go on.
 */
public class DirectoryTransferWorker extends Thread {

    /**
     * Cleared only after the worker's connection is closed, so while it reads true the worker may
     * still hold a connection.
     */
    private final AppletSession session;
    private final Vector entries;
    private final Vector local;
    private final boolean overwrite;
    private long chunkSize;
    private volatile boolean running = true;

    /**
     * @param entries   the remote entries to download ({@link FileEntry2})
     * @param local     the local folder's listing ({@link File}s)
     * @param overwrite whether a local file of the same name is replaced
     */
    public DirectoryTransferWorker(AppletSession session, Vector entries, Vector local, boolean overwrite) {
        this.session = session;
        this.entries = entries;
        this.local = local;
        this.overwrite = overwrite;
    }

    /** @param chunkSize the size of the blocks the connection reads and writes at once; 0 for its own */
    public void setChunkSize(long chunkSize) {
        this.chunkSize = chunkSize;
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        FileTransfer client = null;
        try {
            // A copy of the session's transfer, so this worker's folder changes never move the
            // session's own connection.
            client = session.getFileTransfer().copy();
            // Zero or less keeps the copy's own block size.
            if (chunkSize > 0) {
                client.setBlockTransferSize((int) chunkSize);
            }
            client.connect();
            // The entries were listed in the session's current remote folder, so their names
            // resolve only there.
            client.setDir(session.getFileTransfer().getDir());
            File dir = client.getLocalDir();
            for (int i = 0; i < entries.size(); i++) {
                FileEntry2 entry = (FileEntry2) entries.get(i);
                // Each entry is checked against the transfer's local listing, not the local
                // folder's listing at download time.
                download(client, entry.getName(), entry.getType() == FileEntry2.DIRECTORY, dir, local);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // String.valueOf turns a null message into the text "null". A failure here ends the
            // whole share, not just one entry.
            session.fireError(new FileErrorEvent(this, String.valueOf(e.getMessage()), null, null, 1));
        } finally {
            // A failed disconnect is ignored, so the flag below is always cleared.
            try {
                if (client != null) {
                    client.disconnect();
                }
            } catch (FileTransferException e) {
            }
            running = false;
        }
    }

    private void download(FileTransfer client, String name, boolean folder, File dir, Vector listing)
            throws FileTransferException {
        // Such a name is skipped before anything is made or written locally.
        if (DownloadDirectoryOperation.leavesFolder(name)) {
            return;
        }
        // Set again for each entry, since returning from a subfolder leaves the subfolder's local
        // folder current.
        client.setLocalDir(dir);
        if (!folder) {
            // The listing was taken before this folder's downloads began, so it holds only files
            // that were there already.
            if (!overwrite && has(listing, name)) {
                session.log("Kept " + new File(dir, name) + ": it is there already");
                return;
            }
            try {
                client.download(name);
            } catch (FileTransferException e) {
                e.printStackTrace();
                // Only this file is reported; the caller goes on with the next entry.
                session.fireError(new FileErrorEvent(this, name, client.getDir(), new File(dir, name).getPath(), 1));
            }
            return;
        }
        boolean entered = false;
        try {
            // A local entry of that name is reused as the target folder; otherwise one is made.
            File target = has(listing, name) ? new File(dir, name) : client.makeLocalDir(name);
            client.setDir(name);
            // Set only once the remote folder is entered, so setDirUp below runs exactly when a
            // level was entered, even if a later step failed.
            entered = true;
            client.setLocalDir(target);
            Vector inner = new Vector();
            // The subfolder's local listing is read before anything is downloaded into it, for the
            // overwrite check.
            Enumeration files = client.getLocalDirListing();
            while (files.hasMoreElements()) {
                inner.add(files.nextElement());
            }
            Enumeration remote = client.getDirListing();
            while (remote.hasMoreElements()) {
                FileEntry entry = (FileEntry) remote.nextElement();
                download(client, entry.getName(), entry.isDirectory(), target, inner);
            }
        } catch (FileTransferException e) {
            e.printStackTrace();
            session.fireError(new FileErrorEvent(this, name, client.getDir(), new File(dir, name).getPath(), 1));
        }
        if (entered) {
            // Outside the try, so a failure going up reaches the caller rather than being reported
            // as this folder's error.
            client.setDirUp();
        }
    }

    private static boolean has(Vector listing, String name) {
        for (int i = 0; i < listing.size(); i++) {
            // Names are compared exactly, case included.
            if (((File) listing.get(i)).getName().equals(name)) {
                return true;
            }
        }
        return false;
    }
}
