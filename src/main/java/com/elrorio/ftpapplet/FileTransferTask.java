package com.elrorio.ftpapplet;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.filetransfer.FileTransferException;
import com.elrorio.ftpapplet.console.TransferItem;

import java.io.File;
import java.util.List;

/**
 * Transfers items of the transfer list ({@link TransferItem}) again, one after the other,
 * over a connection of its own: a copy of the session's transfer, whose events reach the
 * transfer list as the first transfer's did. With {@code resume}, a download continues
 * after the bytes of the local file and an upload after those of the remote one.
 */
public class FileTransferTask implements Runnable {

    private final AppContext2 session;
    private final List items;
    private final boolean resume;

    public FileTransferTask(AppContext2 session, List items, boolean resume) {
        this.session = session;
        this.items = items;
        this.resume = resume;
    }

    public void run() {
        // A copy, so the session's own connection and its folders are left alone.
        FileTransfer client = session.getTransfer().copy();
        try {
            client.connect();
        } catch (FileTransferException e) {
            // If the connection fails, nothing is transferred and neither pane is refreshed.
            session.logError(e.getMessage());
            return;
        }
        boolean downloaded = false;
        boolean uploaded = false;
        for (Object o : items) {
            TransferItem item = (TransferItem) o;
            File local = new File(item.getLocalPath());
            String remote = item.getRemotePath();
            // The remote path is split at its last slash. For example, "/pub/a.txt" gives folder
            // "/pub" and name "a.txt"; "/a.txt" (slash at 0) and "a.txt" (no slash) both give
            // folder "/".
            int slash = remote.lastIndexOf('/');
            String name = remote.substring(slash + 1);
            try {
                client.reset();
                client.setDir(slash > 0 ? remote.substring(0, slash) : "/");
                client.setLocalDir(local.getParentFile());
                // Direction 1 means download; any other value means upload.
                if (item.getDirection() == 1) {
                    downloaded = true;
                    if (resume && local.exists()) {
                        // Resumes only if the local file exists, from an offset equal to its
                        // length. Otherwise the file is downloaded in full.
                        client.resumeDownload(local.getName(), name, local.length());
                    } else {
                        client.download(local.getName(), name);
                    }
                } else {
                    uploaded = true;
                    client.upload(local, name, resume);
                }
            } catch (FileTransferException e) {
                // A failed item is only logged; the next one goes on.
                session.logError(e.getMessage());
            }
        }
        try {
            client.disconnect();
        } catch (FileTransferException e) {
            session.logError(e.getMessage());
        }
        // Each pane is refreshed only when a transfer in its direction was tried.
        if (downloaded) {
            session.transferComplete();
        }
        if (uploaded) {
            session.finishLoad();
        }
    }
}
