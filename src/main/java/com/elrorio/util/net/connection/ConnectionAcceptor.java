package com.elrorio.util.net.connection;

import com.elrorio.net.Endpoint;

/** Waits for and accepts connections of type {@code C} on a bound address. */
public interface ConnectionAcceptor<C extends Connection> {

    Endpoint getBindAddress();

    /** Blocks until a connection arrives. */
    C acceptConnection() throws ConnectionFailedException;

    /** Stops accepting connections, quietly. */
    void closeServer();
}
