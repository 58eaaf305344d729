package com.elrorio.filetransfer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * The TLS side of the WebDAV connections of {@link WebDavFileTransfer}. The key store that
 * {@link #setKeyStore(KeyStore)} gives holds the certificates to trust; the one that comes with a
 * password also holds the client's own keys. While a connection holds the manager
 * ({@link #acquire(String)} to {@link #release(String)}), the "https" scheme of commons-httpclient,
 * through which the connections open, uses them; without a key store, and once no connection
 * holds one, it is the library's own, with the Java runtime's defaults.
 */
public class ConnectionManager {

    private static final String SCHEME = "https";
    private static int holders;

    private KeyStore keyStore;
    private char[] password;
    private SSLContext context;
    private int held;

    public ConnectionManager() {
    }

    private ConnectionManager(KeyStore keyStore, char[] password, SSLContext context) {
        this.keyStore = keyStore;
        this.password = password;
        this.context = context;
    }

    /** Trusts the certificates of the key store and shows the server the keys it holds under the password. */
    public void setKeyStore(KeyStore keyStore, char[] password) throws GeneralSecurityException {
        this.context = createContext(keyStore, password);
        this.keyStore = keyStore;
        this.password = password;
    }

    /** Trusts the certificates of the key store. */
    public void setKeyStore(KeyStore keyStore) throws GeneralSecurityException {
        setKeyStore(keyStore, null);
    }

    /**
     * Puts the key store, if one was given, under the "https" scheme until the matching {@link #release(String)};
     * without one, the scheme is the library's own again, with the Java runtime's defaults.
     */
    public void acquire(String hostname) {
        synchronized (ConnectionManager.class) {
            if (context != null) Protocol.registerProtocol(SCHEME,
                    new Protocol(SCHEME, (ProtocolSocketFactory) new ContextSocketFactory(context), 443));
            else Protocol.unregisterProtocol(SCHEME);
            holders++;
            held++;
        }
    }

    /** Ends an {@link #acquire(String)}; once no connection holds a manager, the scheme is the library's own again. */
    public void release(String hostname) {
        synchronized (ConnectionManager.class) {
            if (held == 0) return;
            held--;
            if (--holders == 0) Protocol.unregisterProtocol(SCHEME);
        }
    }

    /** @return a manager with the same key store, held by no connection */
    public ConnectionManager copy() {
        return new ConnectionManager(keyStore, password, context);
    }

    private static SSLContext createContext(KeyStore keyStore, char[] password) throws GeneralSecurityException {
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        KeyManagerFactory keys = null;
        if (password != null) {
            keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, password);
        }
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys == null ? null : keys.getKeyManagers(), trust.getTrustManagers(), null);
        return context;
    }

    /** Opens the TLS sockets of commons-httpclient from an SSL context. */
    private static final class ContextSocketFactory implements SecureProtocolSocketFactory {

        private final SSLSocketFactory factory;

        ContextSocketFactory(SSLContext context) {
            this.factory = context.getSocketFactory();
        }

        public Socket createSocket(String host, int port) throws IOException {
            return factory.createSocket(host, port);
        }

        public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException {
            return factory.createSocket(host, port, localAddress, localPort);
        }

        public Socket createSocket(String host, int port, InetAddress localAddress, int localPort,
                                   HttpConnectionParams params) throws IOException {
            int timeout = params == null ? 0 : params.getConnectionTimeout();
            if (timeout == 0) return createSocket(host, port, localAddress, localPort);
            Socket socket = factory.createSocket();
            socket.bind(new InetSocketAddress(localAddress, localPort));
            socket.connect(new InetSocketAddress(host, port), timeout);
            return socket;
        }

        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
            return factory.createSocket(socket, host, port, autoClose);
        }
    }
}
