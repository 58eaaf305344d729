package com.elrorio.filetransfer;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;

/** Raises the handshake event of an {@link AftpFileTransfer}'s secured control connection. */
class SslEventListener implements HandshakeCompletedListener {

    private final AftpFileTransfer transfer;

    SslEventListener(AftpFileTransfer transfer) {
        this.transfer = transfer;
    }

    /**
     * Runs on each completed handshake of the socket and wraps the JSSE event together with the
     * transfer.
     */
    public void handshakeCompleted(HandshakeCompletedEvent event) {
        transfer.raiseEvent(new SslHandshakeEvent(transfer, event));
    }
}
