package com.elrorio.filetransfer;

import java.util.EventObject;

/**
 * An event of a {@link FileTransfer}, delivered to a {@link FileTransferListener}
 * through {@link #accept(FileTransferListener)}.
 */
public abstract class FileTransferEvent extends EventObject {

    /**
     * @param source the transfer (or helper) that raised the event
     */
    protected FileTransferEvent(Object source) {
        // Each subclass overrides accept to call its own listener method, so delivery needs no
        // instanceof checks.
        super(source);
    }

    /**
     * Calls the listener method that handles this event.
     *
     * @param listener the listener to notify
     */
    public abstract void accept(FileTransferListener listener);
}
