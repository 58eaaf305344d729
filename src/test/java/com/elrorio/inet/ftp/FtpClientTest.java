/*
 * Runs FtpClient against a local Apache FtpServer, which is started in a fresh temporary home
 * before each test and stopped after it. The tests cover connecting to a live server, connecting
 * to a port where nothing listens, the check that keeps the data port range in order, and
 * RemoteFile's refusal to be built. Host and credentials are set through setters before connect is
 * called.
 */
package com.elrorio.inet.ftp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.nio.file.Path;

import org.apache.ftpserver.FtpServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * FtpClient against Apache FtpServer on 127.0.0.1. Every reply FtpClient reads
 * is fired as an event whose source is its owner, a RemoteFile, which the
 * licence check keeps from existing: connect stops right after the greeting.
 */
class FtpClientTest {

    /**
     * JUnit creates this folder for each test and deletes it afterwards; it serves as the server's
     * home.
     */
    @TempDir
    Path home;

    private FtpServer server;
    private int port;

    @BeforeEach
    void startServer() throws Exception {
        server = FtpServers.start(home);
        // The port is read from the running server, so the tests need no fixed port.
        port = FtpServers.port(server);
    }

    @AfterEach
    void stopServer() {
        // Stopping in an AfterEach also runs when a test fails, so the next test gets a new
        // server.
        server.stop();
    }

    @Test
    void connectReadsTheGreetingAndStopsAtTheOwnerlessReplyEvent() {
        FtpClient client = new FtpClient();
        client.setHost("127.0.0.1");
        client.setPort(port);
        client.setUsername("alice");
        client.setPassword("secret");

        IllegalArgumentException stop = assertThrows(IllegalArgumentException.class, client::connect);

        // "null source" is the message java.util.EventObject gives when it is constructed with a
        // null source.
        assertEquals("null source", stop.getMessage());
        // The client's last reply is the server greeting; passing it as the assertion message
        // shows the actual text if the check fails.
        assertTrue(client.getResponse().startsWith("220 "), client.getResponse());
    }

    @Test
    void connectToAClosedPortFailsWithFtpIOException() throws Exception {
        int closed;
        // Binding to port 0 gets a free port, and the try block closes the socket again, so
        // nothing listens on that port when connect runs.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            closed = socket.getLocalPort();
        }
        FtpClient client = new FtpClient();
        client.setHost("127.0.0.1");
        client.setPort(closed);
        client.setMinPort(40000); // a lowest data port before any highest one
        // 39999 lies below the lowest port of 40000 that was just set, so the setter rejects it.
        assertThrows(IllegalArgumentException.class, () -> client.setMaxPort(39999));

        assertThrows(FtpIOException.class, client::connect);
        // No reply was ever read, so the response stays empty.
        assertEquals("", client.getResponse());
    }

    @Test
    void remoteFileRefusesWithTheLicenceMessage() {
        RuntimeException refused = assertThrows(RuntimeException.class,
                () -> new RemoteFile("127.0.0.1", "alice", "secret", port));

        assertEquals("No licence is installed for this component.", refused.getMessage());
    }
}
