package com.elrorio.ftpapplet.console;

/** A running item of the transfer list with the bytes moved so far and the file's size. */
public class TransferProgress extends TransferItem {

    private final long total;
    private final long bytes;

    public TransferProgress(String localPath, String remotePath, int direction, long total, long bytes) {
        super(localPath, remotePath, direction);
        this.total = total;
        // Fixed at creation. Progress is shown by putting a new item in place of the equal one.
        this.bytes = bytes;
    }

    public long getTotal() {
        return total;
    }

    public long getBytes() {
        return bytes;
    }
}
