package com.elrorio.b.a;

/**
 * Hears a transfer engine's workers (com.elrorio.transfer.worker.WorkerGroup) through its
 * com.elrorio.transfer.TransferContext: the check of a worker's connection ({@link b}), the
 * progress of a file ({@link g}) and its end ({@link h}). The transfer list
 * (console.TransferController) is one.
 */
public interface e {

    void a(b event);

    void a(g event);

    void a(h event);
}
