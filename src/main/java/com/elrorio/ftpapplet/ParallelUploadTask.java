package com.elrorio.ftpapplet;

import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Uploads local files and folders into the current remote folder: a {@link DirectoryScanner}
 * spreads them over its {@link ListingWorker}s, each with a connection of its own. Where one
 * of them reported an error, an error dialog ({@link ErrorDialogTask2}) follows.
 */
public class ParallelUploadTask extends Thread {

    private final AppletSession client;
    private final Vector files;

    public ParallelUploadTask(AppletSession client, Vector files) {
        this.client = client;
        this.files = files;
    }

    static AppletSession getClient(ParallelUploadTask task) {
        return task.client;
    }

    @Override
    public void run() {
        // The count is taken before the scan, so only errors of this upload bring the dialog up,
        // not errors left from earlier work.
        int errors = client.getErrorCount();
        // run() is called directly, so the scan has ended before the count is compared.
        new DirectoryScanner(client.getConnection(), client, files).run();
        if (client.getErrorCount() > errors) {
            // The dialog is built later on the event thread.
            SwingUtilities.invokeLater(new ErrorDialogTask2(this));
        }
    }
}
