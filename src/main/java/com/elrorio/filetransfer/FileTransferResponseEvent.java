package com.elrorio.filetransfer;

/**
 * Raised when the server has replied.
 */
public class FileTransferResponseEvent extends FileTransferEvent {

    /**
     * Held for toString only; listeners cannot read the reply through a getter.
     */
    private final String response;

    /**
     * @param source the transfer that raised the event
     * @param response the server's reply
     */
    public FileTransferResponseEvent(Object source, String response) {
        super(source);
        this.response = response;
    }

    @Override
    public void accept(FileTransferListener listener) {
        listener.responseReceived(this);
    }

    @Override
    public String toString() {
        // The source follows the reply in the text.
        return "FileTransferResponseEvent{response='" + response + "'} " + super.toString();
    }
}
