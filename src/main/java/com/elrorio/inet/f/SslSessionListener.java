package com.elrorio.inet.f;

import javax.net.ssl.SSLSession;

/**
 * What the FTPS layer calls about the server's certificate: {@link #handshakeCompleted} once the TLS
 * handshake is done, with its session; {@link #isAccepted} whether the certificate is accepted
 * and the transfer may go on.
 */
public interface SslSessionListener {

    void handshakeCompleted(SSLSession session);

    /**
     * handshakeCompleted hands over the session whose certificate this answer concerns.
     */
    boolean isAccepted();
}
