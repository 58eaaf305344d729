package com.elrorio.transfer.event;

import com.elrorio.b.a.g;

/** The progress of one file of a worker (com.elrorio.transfer.worker.TransferWorker); the listeners take it as {@link g}. */
public class ProgressEvent extends g {

    /**
     * @param source      the remote path of a download, the local one of an upload
     * @param destination the other one
     * @param bytes       the bytes moved so far
     * @param totalBytes  the size of the file
     * @param mode        0 for an upload, 1 for a download
     */
    public ProgressEvent(String source, String destination, long bytes, long totalBytes, int mode) {
        super(source, destination, bytes, totalBytes, mode);
    }
}
