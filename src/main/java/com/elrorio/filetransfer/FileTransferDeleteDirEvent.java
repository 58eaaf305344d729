package com.elrorio.filetransfer;

/**
 * Raised when a remote directory has been deleted.
 */
public class FileTransferDeleteDirEvent extends FileTransferEvent {

    private final String name;
    /**
     * The parent directory, not the full path of the deleted one; neither value has a getter.
     */
    private final String directory;

    /**
     * @param source    the transfer that raised the event
     * @param name      the directory deleted
     * @param directory the remote directory it was in
     */
    public FileTransferDeleteDirEvent(Object source, String name, String directory) {
        super(source);
        this.name = name;
        this.directory = directory;
    }

    @Override
    public void accept(FileTransferListener listener) {
        listener.deleteDir(this);
    }

    @Override
    public String toString() {
        // Both names end up in the text, followed by the source.
        return "FileTransferDeleteDirEvent{name='" + name + "', directory='" + directory + "'} " + super.toString();
    }
}
