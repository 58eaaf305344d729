package com.elrorio.ftpapplet;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.ftpapplet.transfer.TransferFactory;

/** Keeps a login's connected transfer as the one the applet's session works with. */
public final class SessionUtils {

    private SessionUtils() {
    }

    public static void store(FileTransfer transfer) {
        // Replaces the transfer that the applet's session held before.
        TransferFactory.applet.setTransfer(transfer);
    }
}
