package com.elrorio.filetransfer;

/**
 * Raised when a transfer has connected.
 */
public class FileTransferConnectedEvent extends FileTransferEvent {

    /**
     * Held for toString only; listeners cannot read it through a getter.
     */
    private final String host;

    /**
     * @param source the transfer that raised the event
     * @param host the host connected to
     */
    public FileTransferConnectedEvent(Object source, String host) {
        super(source);
        this.host = host;
    }

    @Override
    public void accept(FileTransferListener listener) {
        listener.connected(this);
    }

    @Override
    public String toString() {
        // The source follows the host in the text.
        return "FileTransferConnectedEvent{host='" + host + "'} " + super.toString();
    }
}
