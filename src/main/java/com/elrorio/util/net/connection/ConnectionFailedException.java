package com.elrorio.util.net.connection;

import java.io.IOException;

/** Thrown when a connection can't be made or accepted. */
public class ConnectionFailedException extends IOException {

    /**
     * The no-argument form carries neither message nor cause, as ConnectionTimeoutException uses
     * it.
     */
    public ConnectionFailedException() {
    }

    public ConnectionFailedException(Throwable cause) {
        super(cause);
    }
}
