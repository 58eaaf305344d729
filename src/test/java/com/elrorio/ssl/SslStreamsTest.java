/*
 * Sends data through SslStreams, which runs a socket's input and output streams through an
 * SSLEngine, between two engines over a loopback TCP connection. In the first test a server thread
 * reads a 100000-byte request, writes back its first 10 bytes, and expects end of stream once the
 * client closes its output stream. The client writes the request, reads the 10 bytes and closes.
 * The second test checks that a peer which hangs up partway through a handshake record makes a
 * read throw SSLException rather than block.
 */
package com.elrorio.ssl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.elrorio.keystore.KeyStores;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SslStreamsTest {

    // TLS 1.2: under TLS 1.3 an engine does not answer close_notify, and the reader of a closed
    // stream keeps wrapping in SslHandshaker.startHandshake, waiting for its outbound side to be done.

    @Test
    void movesDataBothWaysOverAnEnginePairAndClosesWithTheStream(@TempDir Path dir) throws Exception {
        KeyStore store = KeyStores.loadFromFile(TestKeys.serverKeyStore(dir), TestKeys.PASSWORD, "PKCS12", null);
        SslContextFactory2 settings = new SslContextFactory2("PKIX", "SunJSSE", "PKCS12");
        // The server context gets its key from the store; the client's extra true trusts any
        // certificate, so the client needs no trust entries.
        SSLContext serverContext = SslContextFactory.createSslContext("TLS", store, TestKeys.PASSWORD, settings);
        SSLContext clientContext = SslContextFactory.createSslContext("TLS", store, TestKeys.PASSWORD, settings, true);
        SSLEngine serverEngine = serverContext.createSSLEngine();
        // Only TLSv1.2 is enabled on the server engine, so the client has to negotiate it, as the
        // last assertion confirms.
        new SslEngineSettings(false, false, null, new String[] {"TLSv1.2"}).configure(serverEngine);
        SSLEngine clientEngine = clientContext.createSSLEngine("localhost", 0);
        new CipherSuiteConfig().configure(clientEngine);
        byte[] request = new byte[100000];
        // A fixed seed makes the data repeatable; at 100000 bytes it spans several TLS records,
        // each of which holds at most 16384 bytes of plaintext, so the streams must split and join
        // records.
        new Random(1).nextBytes(request);

        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Checked exceptions are wrapped so the future completes exceptionally and get
            // rethrows the failure in the test thread.
            CompletableFuture<byte[]> echoed = CompletableFuture.supplyAsync(() -> {
                try (Socket socket = listener.accept()) {
                    SslStreams streams = new SslStreams(serverEngine, socket.getInputStream(), socket.getOutputStream());
                    byte[] received = new byte[request.length];
                    // readFully keeps reading until all 100000 bytes arrive, however the records
                    // divide them.
                    new DataInputStream(streams.getInputStream()).readFully(received);
                    streams.getOutputStream().write(received, 0, 10);
                    // A read of -1 shows that the client's close arrived as an orderly end of
                    // stream, not as an error.
                    assertEquals(-1, streams.getInputStream().read());
                    return received;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), listener.getLocalPort())) {
                SslStreams streams = new SslStreams(clientEngine, socket.getInputStream(), socket.getOutputStream());
                streams.getOutputStream().write(request);
                byte[] reply = new byte[10];
                new DataInputStream(streams.getInputStream()).readFully(reply);
                // Closing the client's output stream is what lets the server's final read see end
                // of stream.
                streams.getOutputStream().close();

                // The 20-second limit fails the test if the server thread never finishes, instead
                // of hanging.
                assertArrayEquals(request, echoed.get(20, TimeUnit.SECONDS));
                assertArrayEquals(java.util.Arrays.copyOf(request, 10), reply);
                assertEquals("TLSv1.2", clientEngine.getSession().getProtocol());
            }
        }
    }

    @Test
    void aPeerThatHangsUpInTheHandshakeEndsTheReadWithAnError() throws Exception {
        // A default JDK context is enough here, because the handshake is never meant to complete.
        SSLEngine clientEngine = SSLContext.getDefault().createSSLEngine("localhost", 0);
        clientEngine.setUseClientMode(true);
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket socket = new Socket(InetAddress.getLoopbackAddress(), listener.getLocalPort());
             Socket peer = listener.accept()) {
            // Byte 22 is the TLS handshake record type and 3,3 is the TLS 1.2 version, so the
            // record header stops before its length.
            peer.getOutputStream().write(new byte[] {22, 3, 3}); // the start of a record, then the end of the stream
            // shutdownOutput ends the stream in the middle of that record while keeping the
            // connection open.
            peer.shutdownOutput();
            SslStreams streams = new SslStreams(clientEngine, socket.getInputStream(), socket.getOutputStream());
            // The inner preemptive timeout runs the read on another thread and fails after 10
            // seconds if it blocks; the outer assertThrows expects the SSLException that the read
            // raises.
            assertThrows(SSLException.class, () -> assertTimeoutPreemptively(Duration.ofSeconds(10),
                    () -> streams.getInputStream().read()));
        }
    }
}
