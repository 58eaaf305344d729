package com.elrorio.transfer.event;

import com.elrorio.filetransfer.FileTransfer;

/** One file of a worker (com.elrorio.transfer.worker.TransferWorker) is done. */
public class TransferCompletedEvent {

    private final String source;
    private final String destination;
    private final int direction;
    private final int index;
    private final int mode;
    /**
     * For a rate, divide size by time, e.g. 1048576 bytes in 2000 ms is 512 KiB per second. A time
     * of 0 needs a guard first.
     */
    private final long size;
    private final long time;
    /**
     * Kept by reference, so this is the worker's live transfer, not a copy of its state.
     */
    private final FileTransfer transfer;

    /**
     * @param source      where the file came from: the remote path of a download, the local one of an upload
     * @param destination where it went
     * @param direction   0 for an upload, 1 for a download
     * @param index       the worker's number in its group, from 0
     * @param mode        the transfer mode of the file (FileTransfer.getMode())
     * @param size        the bytes moved
     * @param time        how long it took, in milliseconds
     * @param transfer    the worker's transfer
     */
    public TransferCompletedEvent(String source, String destination, int direction, int index, int mode, long size,
            long time, FileTransfer transfer) {
        this.source = source;
        this.destination = destination;
        this.direction = direction;
        this.index = index;
        this.mode = mode;
        this.size = size;
        this.time = time;
        this.transfer = transfer;
    }

    /** @return where the file came from */
    public String getSource() {
        return source;
    }

    /** @return where it went */
    public String getDestination() {
        return destination;
    }

    /** @return 0 for an upload, 1 for a download */
    public int getDirection() {
        return direction;
    }

    @Override
    public String toString() {
        // Reads the transfer's class, so a null transfer makes toString() throw
        // NullPointerException. The worker is shown from 1, so index 2 prints "worker 3".
        return source + " -> " + destination + " (" + size + " bytes in " + time + " ms, worker " + (index + 1)
                + ", mode " + mode + ", " + transfer.getClass().getSimpleName() + ")";
    }
}
