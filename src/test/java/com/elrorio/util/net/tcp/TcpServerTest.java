/*
 * Runs a TcpServer on a loopback port picked by the system, with a two-thread executor. Clients
 * connect through SocketConnector and exchange integers framed by an IntCodec over little-endian
 * bytes. A second test uses ServerConnector directly to check which exception a refused
 * connection, an accept timeout and a read timeout raise, and what reading and writing do around
 * close.
 */
package com.elrorio.util.net.tcp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.io.codec.IntCodec;
import com.elrorio.net.Endpoint;
import com.elrorio.util.LittleEndianIntByteCodec;
import com.elrorio.util.Timeout;
import com.elrorio.util.net.connection.ByteConnection;
import com.elrorio.util.net.connection.ConnectionFailedException;
import com.elrorio.util.net.connection.ConnectionTimeoutException;
import com.elrorio.util.net.connection.ProtocolException;
import com.elrorio.util.net.connection.ReadTimeoutException;
import com.elrorio.util.net.connection.ServerListener;
import java.net.ServerSocket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.junit.jupiter.api.Test;

class TcpServerTest {

    /**
     * Both ends use this one codec, so the framing of each integer matches on both sides.
     */
    private static final IntCodec CODEC = new IntCodec(new LittleEndianIntByteCodec());

    @Test
    void acceptsAndServesTwoConnections() throws Exception {
        ExecutorService executor = Executors.newFixedThreadPool(2);
        // For each accepted connection, the handler reads one integer, sends back that integer
        // plus one, and then closes the connection.
        ServerListener<TcpServer, ByteConnection> listener = new ServerListener<TcpServer, ByteConnection>() {
            public void connectionAccepted(TcpServer server, ByteConnection connection) {
                SocketWrapper<Integer> wrapper = new SocketWrapper<>((SocketConnection) connection, CODEC);
                try {
                    wrapper.send(wrapper.receive() + 1);
                } catch (Exception e) {
                    // connectionAccepted declares no checked exceptions, so failures are rethrown
                    // unchecked.
                    throw new IllegalStateException(e);
                } finally {
                    wrapper.close();
                }
            }

            public void acceptFailed(TcpServer server, Exception cause) {
            }
        };
        // Port 0 lets the system pick a free port, which is read back from getBindAddress once the
        // server has started.
        TcpServer server = new TcpServer(new Endpoint("127.0.0.1", 0), 5, Timeout.ofSeconds(5), executor, listener, listener);
        server.start();
        try {
            int port = server.getBindAddress().getPort();
            SocketWrapper<Integer> first = client(port);
            SocketWrapper<Integer> second = client(port);
            // The sends and receives run out of connect order, and each reply still comes back on
            // its own connection: 41 gives 42 and 6 gives 7.
            second.send(41);
            first.send(6);
            assertEquals(42, second.receive());
            assertEquals(7, first.receive());
            // The handler closed its side after replying, so the client's next read reports end of
            // stream as -1.
            assertEquals(-1, first.getConnection().readByte());
            first.close();
            second.close();
            assertTrue(first.isClosed());
        } finally {
            server.stop();
            executor.shutdown();
        }
        assertFalse(server.isRunning());
        // Once the server has stopped, connecting to its old port fails with
        // ConnectionFailedException.
        assertThrows(ConnectionFailedException.class,
                () -> SocketConnector.create("127.0.0.1", server.getBindAddress().getPort(), 2000).connect());
    }

    private static SocketWrapper<Integer> client(int port) throws Exception {
        return new SocketWrapper<>((SocketConnection) SocketConnector.create("127.0.0.1", port, 5000).connect(), CODEC);
    }

    @Test
    void timeoutsAndFailures() throws Exception {
        int closedPort;
        // Binds and then closes a ServerSocket to get a port that has no listener afterwards.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        ConnectionFailedException refused = assertThrows(ConnectionFailedException.class,
                () -> SocketConnector.create("127.0.0.1", closedPort, 2000).connect());
        // The exact class is compared, so a refusal must not be reported as any subclass.
        assertEquals(ConnectionFailedException.class, refused.getClass());

        ServerConnector acceptor = ServerConnector.bind(new Endpoint("127.0.0.1", 0), 1, Timeout.ofMillis(300), null, null);
        try {
            // No client is connecting yet, so accept waits its 300 ms and throws
            // ConnectionTimeoutException.
            assertThrows(ConnectionTimeoutException.class, acceptor::acceptConnection);
            ByteConnection client = SocketConnector.create("127.0.0.1", acceptor.getBindAddress().getPort(), 300).connect();
            ByteConnection served = acceptor.acceptConnection();
            // The matching ports show that the accepted connection belongs to this client.
            assertEquals(client.getLocalAddress().getPort(), served.getRemoteAddress().getPort());
            // The server has sent nothing, so the client's read runs past its 300 ms and throws
            // ReadTimeoutException. The connection still works afterwards, as the reads below
            // show.
            assertThrows(ReadTimeoutException.class, client::readByte);
            served.writeBytes(new byte[] {1, 2}, 0, 2);
            served.flush();
            assertEquals(1, client.readByte());
            served.close();
            // A byte sent before the server closed can still be read after the close, and end of
            // stream comes only after it.
            assertEquals(2, client.readByte());
            assertEquals(-1, client.readByte());
            client.close();
            assertTrue(client.isClosed());
            // Writing on a closed connection throws ProtocolException.
            assertThrows(ProtocolException.class, () -> client.writeByte((byte) 3));
        } finally {
            acceptor.closeServer();
        }
    }
}
