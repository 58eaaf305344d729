package com.elrorio.ftpapplet;

import javax.swing.SwingWorker;

/**
 * Enter in the remote list, as {@link DeleteKeyListener} hands it on: opens the selected
 * folder, or goes up on the parent row, once the event thread is free.
 */
class EnterKeyWorker extends SwingWorker<Object, Object> {

    private final DeleteKeyListener listener;

    EnterKeyWorker(DeleteKeyListener listener) {
        this.listener = listener;
    }

    @Override
    protected Object doInBackground() {
        // No background work: the worker only defers opening until done() runs on the event
        // thread.
        return null;
    }

    @Override
    protected void done() {
        listener.owner.openSelected();
    }
}
