/*
 * Reports data moving over a data connection with file name, path, mode, an int direction, a byte
 * count, a time and a total byte count, all fixed at construction; dispatch calls onProgress and
 * skips a null visitor.
 */
package com.elrorio.inet.ftp;

/**
 * Fired as data moves over a data connection.
 */
public class ProgressEvent extends BaseEntry {
    private String fileName;
    private String path;
    private String mode;
    private int direction;
    /**
     * bytes and totalBytes are independent longs and nothing here checks one against the other, so
     * a listener computing a fraction needs a guard for a zero total.
     */
    private long bytes;
    private long time;
    private long totalBytes;

    public ProgressEvent(Object source, String fileName, String path, String mode, int direction, long bytes, long time, long totalBytes) {
        super(source);
        this.fileName = fileName;
        this.path = path;
        this.mode = mode;
        this.direction = direction;
        this.bytes = bytes;
        this.time = time;
        this.totalBytes = totalBytes;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPath() {
        return path;
    }

    public String getMode() {
        return mode;
    }

    public int getDirection() {
        return direction;
    }

    public long getBytes() {
        return bytes;
    }

    public long getTime() {
        return time;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    @Override
    public void dispatch(EntryVisitor visitor) {
        if (visitor == null) return;
        visitor.onProgress(this);
    }
}
