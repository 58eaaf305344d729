/*
 * Tests the SSH transport at three levels: against a real sshd from Sshd, through AlgorithmSuite
 * negotiation on hand-made KEXINIT messages, and through packet framing with a thread that plays a
 * server sending chosen bytes. configuration fixes the version strings that every Transport here
 * sends. In the sshd test startClient ends in a LinkageError, so the test checks what was settled
 * before that: the exchanged version lines and the algorithms chosen from both sides' lists.
 */
package com.elrorio.inet.ssh.transport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.inet.ssh.Sshd;
import com.elrorio.inet.ssh.transport.kex.KeyExchangeException;
import com.elrorio.inet.ssh.transport.messages.SshMsgKexInit;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TransportTest {

    private static TransportConfiguration configuration() {
        TransportConfiguration cfg = new TransportConfiguration();
        cfg.setProtocolVersion("2.0"); // the default versions are masked (empty)
        // With the protocol version this makes the client line "SSH-2.0-test", checked below.
        cfg.setSoftVersion("test");
        return cfg;
    }

    @Test
    void negotiatesWithSshdThenStopsAtTheMaskedDhPrime(@TempDir Path dir) throws Exception {
        try (Sshd sshd = new Sshd(dir); Socket socket = new Socket("127.0.0.1", sshd.port)) {
            Transport transport = new Transport(socket, configuration());

            // new BigInteger("", 16): ExceptionInInitializerError, or NoClassDefFoundError once that has happened
            assertInstanceOf(LinkageError.class, assertThrows(Error.class, transport::startClient));

            assertEquals("SSH-2.0-test", transport.getClientVersion().toString());
            assertTrue(transport.getServerVersion().toString().startsWith("SSH-2.0-OpenSSH_"));
            AlgorithmSuite suite = transport.getCurrentSuite();
            // For key exchange and host key, the chosen name must appear in both the client's and
            // the server's KEXINIT.
            for (int list : new int[] { SshMsgKexInit.KEX, SshMsgKexInit.HOST_KEY }) {
                String chosen = suite.getAlgorithm(list);
                assertTrue(Arrays.asList(suite.getClientInitMsg().getNames(list)).contains(chosen));
                assertTrue(Arrays.asList(suite.getServerInitMsg().getNames(list)).contains(chosen));
            }
            // The Sshd config adds these two to the server's lists, so the server can match the
            // client.
            assertEquals("diffie-hellman-group1-sha1", suite.getAlgorithm(SshMsgKexInit.KEX));
            assertEquals("ssh-dss", suite.getAlgorithm(SshMsgKexInit.HOST_KEY));
        }
    }

    @Test
    void negotiationTakesTheClientsFirstCommonNameAndFailsWithoutOne() throws Exception {
        SshMsgKexInit client = init(new String[] { "a", "b" }, new String[] { "k" });
        AlgorithmSuite suite = new AlgorithmSuite(client, init(new String[] { "c", "b", "a" }, new String[] { "k" }));
        // The client's order wins: "a" comes before "b" in the client's list, though the server
        // names "b" first.
        assertEquals("a", suite.getAlgorithm(SshMsgKexInit.KEX));

        // The host-key lists "k" and "x" share no name, so construction fails and the message
        // names that list.
        KeyExchangeException e = assertThrows(KeyExchangeException.class,
            () -> new AlgorithmSuite(client, init(new String[] { "a" }, new String[] { "x" })));
        assertTrue(e.getMessage().contains("server host key"));
    }

    private static SshMsgKexInit init(String[] kex, String[] hostKey) {
        String[] any = { "n" };
        // Ten name-lists in KEXINIT order: key exchange and host key, then ciphers, MACs and
        // compression for each direction, all set to "n" so they always match, then the two
        // language lists, left empty.
        return new SshMsgKexInit(new byte[16], new String[][] { kex, hostKey, any, any, any, any, any, any, {}, {} },
                                 false);
    }

    @Test
    void packetFramingRejectsBadLengthAndPadding() throws Exception {
        // packet_length 13: 4 + 13 is no multiple of 8
        assertTrue(receiveFrom(new byte[] { 0, 0, 0, 13, 4 }).getMessage().startsWith("bad packet length"));
        // packet_length 12 with 2 bytes of padding: under the 4 required
        assertTrue(receiveFrom(new byte[] { 0, 0, 0, 12, 2, 20, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 })
            .getMessage().startsWith("bad padding length"));
    }

    /**
     * Opens a loopback server socket with backlog 1 for a peer thread that sends a version line
     * and then the raw packet bytes. The exception from the client's startClient is returned so
     * callers can check its message.
     */
    private static TransportException receiveFrom(byte[] packet) throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            Thread peer = new Thread(() -> {
                try (Socket s = server.accept()) {
                    OutputStream out = s.getOutputStream();
                    out.write("SSH-2.0-peer\r\n".getBytes(StandardCharsets.US_ASCII));
                    out.write(packet);
                    out.flush();
                    // Reading once keeps the socket open while the client writes its own data.
                    // Without it the client could meet a closed connection instead of the framing
                    // error. Errors in the peer are swallowed and show up only as a different
                    // client failure.
                    s.getInputStream().read(new byte[4096]);
                } catch (Exception ignored) {
                }
            });
            peer.start();
            try (Socket socket = new Socket(server.getInetAddress(), server.getLocalPort())) {
                return assertThrows(TransportException.class, new Transport(socket, configuration())::startClient);
            }
        }
    }
}
