package com.elrorio.util.net.connection;

/** Thrown when a connection is not made or accepted within its timeout. */
public class ConnectionTimeoutException extends ConnectionFailedException {

    /**
     * A subclass, so handlers for ConnectionFailedException also catch timeouts. Catch this first
     * to tell them apart.
     */
    public ConnectionTimeoutException() {
    }
}
