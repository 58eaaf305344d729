package com.elrorio.filetransfer;

/**
 * Raised when the remote working directory has changed.
 */
public class FileTransferChangeDirEvent extends FileTransferEvent {

    /**
     * Only toString shows this value; the class has no getter for it.
     */
    private final String directory;

    /**
     * @param source the transfer that raised the event
     * @param directory the new remote directory
     */
    public FileTransferChangeDirEvent(Object source, String directory) {
        super(source);
        this.directory = directory;
    }

    @Override
    public void accept(FileTransferListener listener) {
        listener.changeDir(this);
    }

    @Override
    public String toString() {
        // super.toString() appends the EventObject form that names the source.
        return "FileTransferChangeDirEvent{directory='" + directory + "'} " + super.toString();
    }
}
