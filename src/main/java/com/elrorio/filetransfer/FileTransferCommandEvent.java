package com.elrorio.filetransfer;

/**
 * Raised when a command has been sent to the server.
 */
public class FileTransferCommandEvent extends FileTransferEvent {

    /**
     * There is no getter; the command text only appears in toString.
     */
    private final String command;

    /**
     * @param source the transfer that raised the event
     * @param command the command sent
     */
    public FileTransferCommandEvent(Object source, String command) {
        super(source);
        this.command = command;
    }

    @Override
    public void accept(FileTransferListener listener) {
        listener.commandSent(this);
    }

    @Override
    public String toString() {
        // Ends with the EventObject form that names the source.
        return "FileTransferCommandEvent{command='" + command + "'} " + super.toString();
    }
}
