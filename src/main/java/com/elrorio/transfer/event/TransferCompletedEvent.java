package com.elrorio.transfer.event;

import com.elrorio.b.a.h;
import com.elrorio.filetransfer.FileTransfer;

/** One file of a worker (com.elrorio.transfer.worker.TransferWorker) is done; the listeners take it as {@link h}. */
public class TransferCompletedEvent extends h {

    /** The arguments are {@link h}'s. */
    public TransferCompletedEvent(String source, String destination, int direction, int index, int mode, long size,
            long time, FileTransfer transfer) {
        super(source, destination, direction, index, mode, size, time, transfer);
    }
}
