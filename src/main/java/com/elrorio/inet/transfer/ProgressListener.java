package com.elrorio.inet.transfer;

/** Told how far a {@link Transferable} has come. */
public interface ProgressListener {

    /**
     * @param data   the transfer
     * @param amount the bytes moved so far
     */
    void progress(Transferable data, long amount);
}
