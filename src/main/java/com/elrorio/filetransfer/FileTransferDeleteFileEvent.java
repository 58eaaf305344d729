package com.elrorio.filetransfer;

/**
 * Raised when a remote file has been deleted.
 */
public class FileTransferDeleteFileEvent extends FileTransferEvent {

    private final String name;
    /**
     * The directory the file was in, not its full path; neither value has a getter.
     */
    private final String directory;

    /**
     * @param source    the transfer that raised the event
     * @param name      the file deleted
     * @param directory the remote directory it was in
     */
    public FileTransferDeleteFileEvent(Object source, String name, String directory) {
        super(source);
        this.name = name;
        this.directory = directory;
    }

    @Override
    public void accept(FileTransferListener listener) {
        listener.deleteFile(this);
    }

    @Override
    public String toString() {
        // Both names end up in the text, followed by the source.
        return "FileTransferDeleteFileEvent{name='" + name + "', directory='" + directory + "'} " + super.toString();
    }
}
