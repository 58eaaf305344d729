/*
 * Builds SSLContexts with SslContextFactory from PKCS12 key stores and tests them with real TLS
 * handshakes over loopback. A server key store is created once for the class in a static temporary
 * folder. Each handshake test builds a server context from it, plus a client context that trusts
 * the server certificate, trusts an empty store, or trusts everything. The handshake helper
 * accepts on a pool thread and gives back the client socket once its handshake is done. Other
 * tests check a wrong password, the default settings, and saving those settings to a properties
 * file.
 */
package com.elrorio.ssl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.elrorio.d.stream.FileSource;
import com.elrorio.keystore.KeyStoreAccessException;
import com.elrorio.keystore.KeyStores;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.concurrent.CompletableFuture;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SslContextFactoryTest {

    /**
     * These are explicit algorithm, provider and store-type names that the JDK supplies; the tests
     * pass them instead of the default settings.
     */
    static final SslContextFactory2 SETTINGS = new SslContextFactory2("PKIX", "SunJSSE", "PKCS12");

    /**
     * The folder must be static because the BeforeAll method that fills it is static.
     */
    @TempDir
    static Path dir;

    static File serverFile;

    static KeyStore serverStore;

    @BeforeAll
    static void makeKeyStore() throws Exception {
        serverFile = TestKeys.serverKeyStore(dir);
        // The store is loaded once with its password and shared by every test; no test modifies
        // it.
        serverStore = KeyStores.loadFromFile(serverFile, TestKeys.PASSWORD, "PKCS12", null);
    }

    @Test
    void contextFromAKeyStoreFileCompletesAHandshake() throws Exception {
        SSLContext server = SslContextFactory.createSslContext("TLS", serverStore, TestKeys.PASSWORD, SETTINGS);
        Certificate certificate = serverStore.getCertificate("server");
        // The client store is an empty PKCS12 store plus only the server's certificate, so the
        // client trusts exactly that one certificate.
        KeyStore trusted = KeyStores.addCertificates(KeyStores.loadKeyStore("PKCS12", "", null), certificate);
        SSLContext client = SslContextFactory.createSslContext("TLS", trusted, "", SETTINGS);

        // Element 0 of the peer chain is the server's own certificate, which proves the handshake
        // used the key from the file.
        assertEquals(certificate, handshake(server, client).getSession().getPeerCertificates()[0]);
    }

    @Test
    void trustsTheStoresCertificatesOrTheDefaultAuthoritiesUnlessToldToTrustAll() throws Exception {
        SSLContext server = SslContextFactory.createSslContext("TLS", serverStore, TestKeys.PASSWORD, SETTINGS);
        KeyStore empty = KeyStores.loadKeyStore("PKCS12", "", null);

        // An empty store gives the client nothing to accept the server's certificate with, so the
        // client handshake throws.
        assertThrows(SSLHandshakeException.class,
                () -> handshake(server, SslContextFactory.createSslContext("TLS", empty, "", SETTINGS)));
        // The extra true makes the client trust any certificate, so the same empty store now
        // completes the handshake.
        handshake(server, SslContextFactory.createSslContext("TLS", empty, "", SETTINGS, true));
    }

    @Test
    void wrongKeyStorePasswordIsRefused() {
        assertThrows(KeyStoreAccessException.class,
                () -> KeyStores.loadFromFile(serverFile, "wrong", "PKCS12", null));
    }

    // The default settings' algorithm and provider and the store types are masked strings.
    @Test
    void defaultSettingsAndStoreTypesAreMaskedAndFail() throws Exception {
        // The default settings fail even when trust-all is on.
        assertThrows(SslSetupException.class, () -> SslContextFactory.createSslContext("TLS", serverStore,
                TestKeys.PASSWORD, SslContextFactory.settings, true));
        PrivateKey key = (PrivateKey) serverStore.getKey("server", TestKeys.PASSWORD.toCharArray());
        // The overload that takes a private key and certificate chain directly also throws
        // SslSetupException, even with the explicit SETTINGS.
        assertThrows(SslSetupException.class, () -> SslContextFactory.createSslContext("TLS", key,
                serverStore.getCertificateChain("server"), null, SETTINGS, true));
        // The right password still fails when the store type comes from the defaults.
        assertThrows(KeyStoreAccessException.class, () -> KeyStores.loadFromFileDefault(serverFile, TestKeys.PASSWORD));
        // the default settings, whose store is none, are saved
        SSLParametersFile file = new SSLParametersFile(new FileSource(dir.resolve("ssl.properties").toFile()));
        file.write(SslContextFactory2.createDefault());
        // Reading is allowed again after the default settings have been written to the file.
        assertTrue(file.readAllowed());
    }

    private static SSLSocket handshake(SSLContext server, SSLContext client) throws Exception {
        // The listener binds a free loopback port with a backlog of 1, and the try block closes it
        // after the exchange.
        try (SSLServerSocket listener = (SSLServerSocket) server.getServerSocketFactory()
                .createServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // accept blocks, so the server side runs on a pool thread while this thread connects
            // as the client.
            CompletableFuture<Void> accepted = CompletableFuture.runAsync(() -> {
                try (SSLSocket socket = (SSLSocket) listener.accept()) {
                    socket.startHandshake();
                    // The read keeps the server socket open until the client closes; it then
                    // returns or throws, and the catch absorbs either.
                    socket.getInputStream().read();
                } catch (Exception e) {
                    // the client reports the outcome
                }
            });
            SSLSocket socket = (SSLSocket) client.getSocketFactory()
                    .createSocket(InetAddress.getLoopbackAddress(), listener.getLocalPort());
            try {
                socket.startHandshake();
                return socket;
            } finally {
                // The finally closes the client socket before the return completes, so callers get
                // a closed socket and read only the session that the handshake left on it.
                socket.close();
                // Joining after the close matters: the close ends the server's read, and joining
                // first would block forever on that read.
                accepted.join();
            }
        }
    }
}
