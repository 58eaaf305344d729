package com.elrorio.ftpapplet.console;

import java.util.EventObject;

/** Tells the workers ({@link TransferListener}) which item of the transfer list was chosen. */
public class TransferEvent extends EventObject {

    private final TransferItem item;

    public TransferEvent(Object source, TransferItem item) {
        // source must not be null, because EventObject throws IllegalArgumentException for it.
        super(source);
        this.item = item;
    }

    public TransferItem getItem() {
        return item;
    }
}
