package com.elrorio.filetransfer;

/**
 * Raised when a remote file has been renamed.
 */
public class FileTransferRenameFileEvent extends FileTransferEvent {

    private final String oldName;
    private final String newName;
    /**
     * None of the three fields has a getter; toString is the only way to see them.
     */
    private final String directory;

    /**
     * @param source    the transfer that raised the event
     * @param oldName   the name before
     * @param newName   the name after
     * @param directory the remote directory of the file
     */
    public FileTransferRenameFileEvent(Object source, String oldName, String newName, String directory) {
        super(source);
        this.oldName = oldName;
        this.newName = newName;
        this.directory = directory;
    }

    @Override
    public void accept(FileTransferListener listener) {
        listener.renameFile(this);
    }

    @Override
    public String toString() {
        // The text carries the old name, then the new name, the directory and the source.
        return "FileTransferRenameFileEvent{oldName='" + oldName + "', newName='" + newName
                + "', directory='" + directory + "'} " + super.toString();
    }
}
