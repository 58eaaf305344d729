/*
 * Computes the total byte size of a file or directory tree on its own thread. run lists all files
 * below the root recursively and sums their lengths. It then sends one SizeEvent with the root and
 * the total to every registered SizeListener. Listeners must be added before start, and they are
 * called on this worker thread rather than the Swing event thread.
 */
package com.elrorio.ftpapplet;

import java.io.File;
import java.util.Vector;

import javax.swing.event.EventListenerList;

public class FolderSizeCalculator extends Thread {
    private File root = null;
    private long totalSize = 0;
    private AppletSession app = null;
    /**
     * The list holds class and listener in pairs, which is why fireSizeComputed steps by two.
     */
    private EventListenerList listeners = null;

    public FolderSizeCalculator(File root, AppletSession app) {
        this.root = root;
        this.totalSize = 0;
        this.app = app;
        listeners = new EventListenerList();
    }

    public void addSizeListener(SizeListener listener) {
        listeners.add(SizeListener.class, listener);
    }

    public void removeSizeListener(SizeListener listener) {
        listeners.remove(SizeListener.class, listener);
    }

    /**
     * Only entries registered under SizeListener.class are notified, in the order of the array.
     */
    void fireSizeComputed(SizeEvent sizeEvent) {
        Object[] list = listeners.getListenerList();
        for (int i = 0; i < list.length; i += 2) {
            if (list[i] == SizeListener.class) {
                ((SizeListener) list[i + 1]).sizeComputed(sizeEvent);
            }
        }
    }

    /**
     * Recursively collects all files below the given file
     *
     * @param file file or directory
     * @return the files found
     */
    private Vector<File> collectFiles(File file) {
        Vector<File> result = new Vector<File>();
        // A root that is a plain file gives a one-element result.
        if (file.isDirectory()) {
            // recursion
            File[] files = file.listFiles();
            // listFiles returns null for a directory that cannot be read, so the loop skips it and
            // adds nothing.
            for (int i = 0; files != null && i < files.length; i++) {
                if (files[i].isFile()) {
                    result.add(files[i]);
                } else {
                    // Entries that are not regular files are handed to the recursion, which lists
                    // directories and adds any other entry as itself.
                    result.addAll(collectFiles(files[i]));
                }
            }
            return result;
        } else {
            result.add(file);
        }
        return result;
    }

    @Override
    public void run() {
        try {
            Vector<File> listFiles = collectFiles(root);
            for (int i = 0; i < listFiles.size(); i++) {
                totalSize += listFiles.get(i).length();
            }
            // Fired once, after the whole sum; if listing or summing throws, the trace is printed
            // and no event is sent.
            fireSizeComputed(new SizeEvent(this.root, this.totalSize));
        } catch (Exception x) {
            x.printStackTrace();
        }
    }
}
