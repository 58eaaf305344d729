package com.elrorio.inet.transfer;

import java.io.IOException;

/** One side of a data transfer, which runs to its end on the calling thread. */
public interface Transferable {

    /**
     * Runs the transfer.
     *
     * @param listener told of the progress
     * @throws IOException if the transfer fails
     */
    void transfer(ProgressListener listener) throws IOException;
}
