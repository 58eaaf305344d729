package com.elrorio.filetransfer;

/**
 * Raised when a remote directory has been made.
 */
public class FileTransferCreateDirEvent extends FileTransferEvent {

    private final String name;
    /**
     * The parent directory, not the full path of the new one; neither value has a getter.
     */
    private final String directory;

    /**
     * @param source    the transfer that raised the event
     * @param name      the directory made
     * @param directory the remote directory it was in
     */
    public FileTransferCreateDirEvent(Object source, String name, String directory) {
        super(source);
        this.name = name;
        this.directory = directory;
    }

    @Override
    public void accept(FileTransferListener listener) {
        listener.createDir(this);
    }

    @Override
    public String toString() {
        // Both names end up in the text, followed by the source.
        return "FileTransferCreateDirEvent{name='" + name + "', directory='" + directory + "'} " + super.toString();
    }
}
