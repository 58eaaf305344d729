package com.elrorio.b.a;

import com.elrorio.transfer.event.ConnectionCheckedEvent;
import com.elrorio.transfer.event.ProgressEvent;
import com.elrorio.transfer.event.TransferCompletedEvent;

/**
 * Hears a transfer engine's workers (com.elrorio.transfer.worker.WorkerGroup) through its
 * com.elrorio.transfer.TransferContext: the check of a worker's connection, the progress of a
 * file and its end. The transfer list (console.TransferController) is one.
 */
public interface WorkerListener {

    /**
     * Each method takes one event of a worker: the connection check, a progress step of a file,
     * and the file's end.
     */
    void connectionChecked(ConnectionCheckedEvent event);

    void fileProgress(ProgressEvent event);

    void fileCompleted(TransferCompletedEvent event);
}
