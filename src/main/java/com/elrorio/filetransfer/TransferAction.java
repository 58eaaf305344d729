package com.elrorio.filetransfer;

/**
 * An operation run against a {@link FileTransfer}.
 */
public interface TransferAction {

    /**
     * Runs this action on the given transfer.
     *
     * @param transfer the transfer to act on
     * @throws FileTransferException if the transfer fails
     */
    void applyTo(FileTransfer transfer) throws FileTransferException;
}
