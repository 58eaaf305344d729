package com.elrorio.transfer;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.filetransfer.FileTransferException;

/**
 * Where a transfer engine's workers (com.elrorio.transfer.worker.WorkerGroup) connect to: each
 * makes a transfer of its own, and the files' remote paths are taken below one remote folder.
 */
public interface TransferSession {

    /** @return a new transfer, not yet connected, with the session's settings and listeners */
    FileTransfer createTransfer() throws FileTransferException;

    /** @return the remote folder that the files' paths are taken below */
    String getRemoteDir();
}
