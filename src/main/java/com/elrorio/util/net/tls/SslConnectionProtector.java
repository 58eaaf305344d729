package com.elrorio.util.net.tls;

import com.elrorio.util.Checks;
import com.elrorio.util.net.security.ConnectionProtector;
import com.elrorio.util.net.tcp.TlsCapable;

import java.io.IOException;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/** Secures a connection with TLS from an {@link SSLContext}, and completes the handshake. */
public class SslConnectionProtector implements ConnectionProtector {

    /**
     * Only read by protect, so one protector can secure any number of connections with the same
     * settings.
     */
    private final SSLContext sslContext;
    private final String[] protocols;
    private final String[] cipherSuites;
    private final boolean needClientAuth;
    private final boolean wantClientAuth;
    private final boolean clientMode;
    private final boolean enableSessionCreation;
    private final HandshakeCompletedListener handshakeListener;

    /**
     * @param protocols    the protocols to enable, or null for the context's defaults
     * @param cipherSuites the cipher suites to enable, or null for the context's defaults
     * @param handshakeListener told when the handshake is complete, or null
     */
    public SslConnectionProtector(SSLContext sslContext, String[] protocols, String[] cipherSuites,
                                  boolean needClientAuth, boolean wantClientAuth, boolean clientMode,
                                  boolean enableSessionCreation, HandshakeCompletedListener handshakeListener) {
        Checks.checkNotNull(sslContext);
        this.sslContext = sslContext;
        this.protocols = protocols;
        this.cipherSuites = cipherSuites;
        this.needClientAuth = needClientAuth;
        this.wantClientAuth = wantClientAuth;
        this.clientMode = clientMode;
        this.enableSessionCreation = enableSessionCreation;
        this.handshakeListener = handshakeListener;
    }

    @Override
    public void protect(TlsCapable connection) throws IOException {
        // The socket factory comes from the context, so its keys and trust managers govern the
        // handshake.
        SSLSocket socket = connection.upgradeToTls(sslContext.getSocketFactory(), clientMode);
        if (protocols != null) {
            socket.setEnabledProtocols(protocols);
        }
        if (cipherSuites != null) {
            socket.setEnabledCipherSuites(cipherSuites);
        }
        // JSSE refuses a mode change once handshaking has begun, so this must come before
        // startHandshake.
        socket.setUseClientMode(clientMode);
        // In JSSE each of these two setters clears the other, so only one is called and need wins
        // over want.
        if (needClientAuth) {
            socket.setNeedClientAuth(true);
        } else {
            socket.setWantClientAuth(wantClientAuth);
        }
        socket.setEnableSessionCreation(enableSessionCreation);
        // Registered before the handshake starts, so the listener hears about this handshake too.
        if (handshakeListener != null) {
            socket.addHandshakeCompletedListener(handshakeListener);
        }
        // Handshake failures surface here as IOException instead of at the first read or write.
        socket.startHandshake();
    }
}
