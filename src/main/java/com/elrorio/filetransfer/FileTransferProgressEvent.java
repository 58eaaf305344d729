package com.elrorio.filetransfer;

/**
 * Raised while a file moves, with the bytes moved so far.
 */
public class FileTransferProgressEvent extends FileTransferEvent {

    private final String filename;
    private final String absolutePath;
    private final String localFilePath;
    private final int mode;
    private final long bytes;
    /**
     * Only toString shows step; there is no getter. After events with bytes 2000 and then 3000,
     * the second event's step is 1000.
     */
    private final long step;
    private final long totalBytes;

    /**
     * @param source        the transfer that raised the event
     * @param filename      the remote file name
     * @param absolutePath  the remote directory
     * @param localFilePath the local file
     * @param mode          0 for an upload, 1 for a download
     * @param bytes         the bytes moved so far
     * @param step          the bytes moved since the last event
     * @param totalBytes    the size of the file
     */
    public FileTransferProgressEvent(Object source, String filename, String absolutePath, String localFilePath,
                                     int mode, long bytes, long step, long totalBytes) {
        super(source);
        this.filename = filename;
        this.absolutePath = absolutePath;
        this.localFilePath = localFilePath;
        this.mode = mode;
        this.bytes = bytes;
        this.step = step;
        this.totalBytes = totalBytes;
    }

    public String getFilename() {
        return filename;
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public int getMode() {
        return mode;
    }

    public long getBytes() {
        return bytes;
    }

    /**
     * This can be 0 for an empty file, so guard bytes * 100 / totalBytes before dividing; 3000 of
     * 10000 gives 30.
     */
    public long getTotalBytes() {
        return totalBytes;
    }

    @Override
    public void accept(FileTransferListener listener) {
        listener.progress(this);
    }

    @Override
    public String toString() {
        return "FileTransferProgressEvent{filename='" + filename + "', absolutePath='" + absolutePath
                + "', localFilePath='" + localFilePath + "', mode=" + mode + ", bytes=" + bytes + ", step=" + step
                + ", totalBytes=" + totalBytes + "} " + super.toString();
    }
}
