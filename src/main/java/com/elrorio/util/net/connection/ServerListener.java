package com.elrorio.util.net.connection;

/** Is told of the connections a server {@code S} accepts, and of those it fails to accept. */
public interface ServerListener<S, C extends Connection> {

    /** Takes over the accepted connection; it is this listener's to close. */
    void connectionAccepted(S server, C connection);

    /**
     * TcpServer calls this on its accept thread, so a slow listener delays the next accept.
     */
    void acceptFailed(S server, Exception cause);
}
