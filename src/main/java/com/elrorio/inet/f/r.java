package com.elrorio.inet.f;

import javax.net.ssl.SSLSession;

/**
 * What the FTPS layer calls about the server's certificate: {@link #a} once the TLS
 * handshake is done, with its session; {@link #b} whether the certificate is accepted
 * and the transfer may go on.
 */
public interface r {

    void a(SSLSession session);

    boolean b();
}
