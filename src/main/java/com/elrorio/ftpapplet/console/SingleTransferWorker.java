/*
 * Runs one FileTransferTask in the background for the controller's selected item, wrapped in a
 * one-element list; resume passes through unchanged.
 */
package com.elrorio.ftpapplet.console;

import com.elrorio.ftpapplet.FileTransferTask;

import java.util.Collections;

import javax.swing.SwingWorker;

/** Transfers the item last clicked in a transfer list again, in the background. */
class SingleTransferWorker extends SwingWorker<Boolean, Void> {

    private final TransferController owner;
    private final boolean resume;

    SingleTransferWorker(TransferController owner, boolean resume) {
        this.owner = owner;
        this.resume = resume;
    }

    @Override
    public Boolean doInBackground() {
        // The selected item is read when the worker runs, not when it is built.
        new FileTransferTask(TransferController.getSession(owner),
                Collections.singletonList(TransferController.getSelectedItem(owner)), resume).run();
        return true;
    }
}
