package com.elrorio.filetransfer;

/**
 * Raised when a transfer has disconnected.
 */
public class FileTransferDisconnectedEvent extends FileTransferEvent {

    /**
     * Held for toString only; listeners cannot read it through a getter.
     */
    private final String host;

    /**
     * @param source the transfer that raised the event
     * @param host the host disconnected from
     */
    public FileTransferDisconnectedEvent(Object source, String host) {
        super(source);
        this.host = host;
    }

    @Override
    public void accept(FileTransferListener listener) {
        listener.disconnected(this);
    }

    @Override
    public String toString() {
        // The source follows the host in the text.
        return "FileTransferDisconnectedEvent{host='" + host + "'} " + super.toString();
    }
}
