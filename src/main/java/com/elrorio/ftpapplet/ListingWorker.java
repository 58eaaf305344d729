package com.elrorio.ftpapplet;

import com.elrorio.filetransfer.FileEntry;
import com.elrorio.filetransfer.FileErrorEvent;
import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.filetransfer.FileTransferException;

import java.io.File;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Vector;

/**
 * One of a {@link DirectoryScanner}'s workers: over a connection of its own, opened in the
 * session's current remote folder, it uploads its share of the local files, and each
 * folder with all it holds, making the remote folders that the listing of the folder
 * above lacks. Hidden files are left out unless asked for, and so are links to folders
 * unless they are to be followed. A failed file is reported to the session and the
 * others go on.
 */
public class ListingWorker extends Thread {

    /**
     * files holds this worker's File objects, and listing holds the FileEntry objects of the
     * starting remote folder.
     */
    private final Vector files;
    private final Vector listing;
    private final AppletSession session;
    private final boolean includeHidden;
    private final boolean followLinks;
    private long pause;
    /**
     * Volatile, so other threads see the end of the run.
     */
    private volatile boolean running = true;

    public ListingWorker(Vector files, Vector listing, AppletSession session, boolean includeHidden,
            boolean followLinks) {
        this.files = files;
        this.listing = listing;
        this.session = session;
        this.includeHidden = includeHidden;
        this.followLinks = followLinks;
    }

    public void setPause(long pause) {
        this.pause = pause;
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        FileTransfer client = null;
        try {
            // A copy gives this worker its own connection, opened in the folder the session is in
            // at that moment.
            client = session.getConnection().copy();
            client.connect();
            client.setDir(session.getConnection().getDir());
            for (int i = 0; i < files.size(); i++) {
                upload(client, (File) files.get(i), listing);
                // Pause in milliseconds between top-level files; zero or less means no pause.
                if (pause > 0) {
                    Thread.sleep(pause);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            session.fireError(new FileErrorEvent(this, String.valueOf(e.getMessage()), null, null, 0));
        } finally {
            try {
                if (client != null) {
                    client.disconnect();
                }
            } catch (FileTransferException e) {
            }
            // Set only after the disconnect is tried, and also after a failure.
            running = false;
        }
    }

    private void upload(FileTransfer client, File file, Vector remote) throws FileTransferException {
        // Files are not tested for hidden or link here, so the worker's own top-level files are
        // always uploaded. A failed file is reported and its siblings go on.
        if (!file.isDirectory()) {
            try {
                client.upload(file);
            } catch (FileTransferException e) {
                e.printStackTrace();
                session.fireError(new FileErrorEvent(this, file.getName(), client.getDir(), file.getPath(), 0));
            }
            return;
        }
        if (!followLinks && Files.isSymbolicLink(file.toPath())) {
            return;
        }
        // Compared only with the listing of the folder above, taken before any of its children
        // were uploaded.
        if (!hasFolder(remote, file.getName())) {
            client.makeDir(file.getName());
        }
        // The order is enter, list, recurse, then setDirUp, which returns to the parent so the
        // next sibling lands there. A failure in between ends the whole worker.
        client.setDir(file.getName());
        Vector inner = new Vector();
        Enumeration entries = client.getDirListing();
        while (entries.hasMoreElements()) {
            inner.add(entries.nextElement());
        }
        File[] children = file.listFiles();
        // listFiles gives null for a folder it cannot read; the remote folder is then made but
        // left empty.
        for (int i = 0; children != null && i < children.length; i++) {
            if (includeHidden || !children[i].isHidden()) {
                upload(client, children[i], inner);
            }
        }
        client.setDirUp();
    }

    /**
     * Only folders count, with an exact, case-sensitive name.
     */
    private static boolean hasFolder(Vector remote, String name) {
        for (int i = 0; i < remote.size(); i++) {
            FileEntry entry = (FileEntry) remote.get(i);
            if (entry.isDirectory() && entry.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }
}
