package com.elrorio.filetransfer;

/**
 * Raised when a file download has ended: the values of an upload event, the
 * other way round, and whether the download was cut short.
 */
public class FileTransferDownloadEvent extends FileTransferUploadEvent {

    /**
     * Only toString shows this flag; the class has no getter for it.
     */
    private final boolean interrupted;

    /**
     * @param source      the transfer that raised the event
     * @param filename    the remote file name
     * @param path        the remote directory
     * @param localPath   the local file
     * @param size        the bytes received
     * @param time        the milliseconds it took
     * @param interrupted true if the download was cut short
     */
    public FileTransferDownloadEvent(Object source, String filename, String path, String localPath, long size, long time,
                                     boolean interrupted) {
        // The upload fields are reused for a download: localPath is the target file and size is
        // the bytes received.
        super(source, filename, path, localPath, size, time);
        this.interrupted = interrupted;
    }

    /**
     * Overridden so that a download reaches download(), never upload(), even though this class
     * extends the upload event.
     */
    @Override
    public void accept(FileTransferListener listener) {
        listener.download(this);
    }

    @Override
    public String toString() {
        return "FileTransferDownloadEvent{interrupted=" + interrupted + "} " + super.toString();
    }
}
