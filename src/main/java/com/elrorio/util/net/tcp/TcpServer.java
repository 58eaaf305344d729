/*
 * A TCP listening server: start binds a server socket and runs a daemon accept loop, which passes
 * each accepted socket to the executor as a task and reports accept failures to the error
 * listener. stop closes the server socket, which ends the loop, and waits for the accept thread.
 * Once start sets the server socket field it is never cleared, so a server runs at most once.
 * configureSocket holds the options for accepted sockets: no Nagle delay and the optional read
 * timeout.
 */
package com.elrorio.util.net.tcp;

import com.elrorio.net.Endpoint;
import com.elrorio.util.Checks;
import com.elrorio.util.StreamUtil;
import com.elrorio.util.Timeout;
import com.elrorio.util.net.connection.ByteConnection;
import com.elrorio.util.net.connection.ServerListener;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

/**
 * Accepts TCP connections on a thread of its own and hands each, as a {@link SocketConnection},
 * to the connection listener on the executor; failures go to the error listener.
 */
public class TcpServer {

    private final Endpoint bindAddress;
    private final int backlog;
    private final Timeout timeout;
    private final Executor executor;
    private final ServerListener<TcpServer, ByteConnection> connectionListener;
    private final ServerListener<TcpServer, ByteConnection> errorListener;

    /**
     * Volatile because getBindAddress and isRunning read it without the monitor that start writes
     * it under.
     */
    private volatile ServerSocket serverSocket;
    private Thread acceptThread;

    /**
     * @param bindAddress the address to listen on; port 0 picks a free port
     * @param timeout     the read timeout of accepted connections, or null for none
     */
    public TcpServer(Endpoint bindAddress, int backlog, Timeout timeout, Executor executor,
                     ServerListener<TcpServer, ByteConnection> connectionListener,
                     ServerListener<TcpServer, ByteConnection> errorListener) {
        Checks.checkNotNull(bindAddress);
        Checks.checkNotNull(executor);
        Checks.checkNotNull(connectionListener);
        Checks.checkNotNull(errorListener);
        this.bindAddress = bindAddress;
        this.backlog = backlog;
        this.timeout = timeout;
        this.executor = executor;
        this.connectionListener = connectionListener;
        this.errorListener = errorListener;
    }

    static ServerListener<TcpServer, ByteConnection> connectionListener(TcpServer server) {
        return server.connectionListener;
    }

    static ServerListener<TcpServer, ByteConnection> errorListener(TcpServer server) {
        return server.errorListener;
    }

    /** Binds and starts accepting. */
    public synchronized void start() throws IOException {
        Checks.checkState(serverSocket == null, "started already");
        ServerSocket socket = new ServerSocket();
        try {
            // Reuse must be set before bind to take effect; it lets the port be bound again while
            // old connections linger in TIME_WAIT.
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(bindAddress.resolveAddress(), bindAddress.getPort()), backlog);
        } catch (IOException e) {
            // A failed bind closes the socket and leaves the field null, so start can be called
            // again.
            StreamUtil.closeQuietly(socket);
            throw e;
        }
        serverSocket = socket;
        acceptThread = new Thread(this::acceptLoop, "TcpServer " + socket.getLocalSocketAddress());
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    /** @return the address listened on, with the port actually bound */
    public Endpoint getBindAddress() {
        ServerSocket socket = serverSocket;
        // With port 0 configured, this reports the port the system chose once the server has
        // started.
        return socket == null ? bindAddress : new Endpoint(socket.getInetAddress(), socket.getLocalPort());
    }

    public boolean isRunning() {
        ServerSocket socket = serverSocket;
        return socket != null && !socket.isClosed();
    }

    /** Stops accepting; connections already accepted stay open. */
    public void stop() {
        Thread thread;
        synchronized (this) {
            StreamUtil.closeQuietly(serverSocket);
            thread = acceptThread;
        }
        // The error listener runs on the accept thread, so stop called from it must not join its
        // own thread, which would never return.
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    void configureSocket(Socket socket) throws SocketException {
        socket.setTcpNoDelay(true);
        if (timeout != null) {
            // Sets the socket read timeout in int milliseconds; Timeout.ofSeconds(30) gives 30000.
            socket.setSoTimeout((int) timeout.toMillis());
        }
    }

    private void acceptLoop() {
        ServerSocket socket = serverSocket;
        while (!socket.isClosed()) {
            Socket accepted = null;
            try {
                accepted = socket.accept();
                executor.execute(new AcceptTask(this, accepted));
            } catch (IOException e) {
                // Closing the socket in stop makes accept throw; the closed check keeps that
                // expected exit from reaching the error listener.
                if (!socket.isClosed()) {
                    errorListener.acceptFailed(this, e);
                }
            } catch (RejectedExecutionException e) {
                // No task will own the accepted socket, so it is closed here before the failure is
                // reported.
                StreamUtil.closeQuietly(accepted);
                errorListener.acceptFailed(this, e);
            }
        }
    }

    @Override
    public String toString() {
        return "TcpServer " + getBindAddress().getHost() + ":" + getBindAddress().getPort();
    }
}
