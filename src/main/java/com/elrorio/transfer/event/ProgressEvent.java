package com.elrorio.transfer.event;

/** The progress of one file of a worker (com.elrorio.transfer.worker.TransferWorker). */
public class ProgressEvent {

    private final String source;
    private final String destination;
    /**
     * A percentage is bytes * 100 / totalBytes, e.g. 512 of 2048 bytes is 25.
     */
    private final long bytes;
    /**
     * An empty file gives 0 here, and long division by 0 throws ArithmeticException.
     */
    private final long totalBytes;
    private final int mode;

    /**
     * @param source      where the file comes from: the remote path of a download, the local one of an upload
     * @param destination where it goes
     * @param bytes       the bytes moved so far
     * @param totalBytes  the size of the file
     * @param mode        0 for an upload, 1 for a download
     */
    public ProgressEvent(String source, String destination, long bytes, long totalBytes, int mode) {
        this.source = source;
        this.destination = destination;
        this.bytes = bytes;
        this.totalBytes = totalBytes;
        this.mode = mode;
    }

    /** @return where the file comes from */
    public String getSource() {
        return source;
    }

    /** @return where the file goes */
    public String getDestination() {
        return destination;
    }

    /** @return the bytes moved so far */
    public long getBytes() {
        return bytes;
    }

    /** @return the size of the file */
    public long getTotalBytes() {
        return totalBytes;
    }

    /** @return 0 for an upload, 1 for a download */
    public int getMode() {
        return mode;
    }
}
