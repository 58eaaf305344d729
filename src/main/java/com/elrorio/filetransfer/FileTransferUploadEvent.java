package com.elrorio.filetransfer;

/**
 * Raised when a file has been uploaded.
 */
public class FileTransferUploadEvent extends FileTransferEvent {

    private final String filename;
    private final String path;
    private final String localPath;
    /**
     * A size of -1 marks a failed upload, so check it before using size as a byte count.
     */
    private final long size;
    private final long time;

    /**
     * @param source    the transfer that raised the event
     * @param filename  the remote file name
     * @param path      the remote directory
     * @param localPath the local file
     * @param size      the bytes sent (-1 if the upload failed)
     * @param time      the milliseconds it took
     */
    public FileTransferUploadEvent(Object source, String filename, String path, String localPath, long size, long time) {
        super(source);
        this.filename = filename;
        this.path = path;
        this.localPath = localPath;
        this.size = size;
        this.time = time;
    }

    public String getFilename() {
        return filename;
    }

    public String getPath() {
        return path;
    }

    public String getLocalPath() {
        return localPath;
    }

    public long getSize() {
        return size;
    }

    /**
     * To get a rate, 2000000 bytes in 4000 ms is 500 bytes per ms; time can be 0, so guard the
     * division.
     */
    public long getTime() {
        return time;
    }

    @Override
    public void accept(FileTransferListener listener) {
        listener.upload(this);
    }

    @Override
    public String toString() {
        return "FileTransferUploadEvent{filename='" + filename + "', path='" + path + "', localPath='" + localPath
                + "', size=" + size + ", time=" + time + "} " + super.toString();
    }
}
