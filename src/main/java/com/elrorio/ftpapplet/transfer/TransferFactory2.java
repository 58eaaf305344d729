package com.elrorio.ftpapplet.transfer;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.filetransfer.FileTransferException;
import com.elrorio.ftpapplet.input.ConnectionSettings;

/** Makes the transfer of one protocol from the settings of a site. */
public interface TransferFactory2 {

    /**
     * A failure to build the transfer is thrown as FileTransferException.
     */
    FileTransfer createTransfer(ConnectionSettings settings) throws FileTransferException;
}
