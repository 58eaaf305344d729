package com.elrorio.util.net.connection;

/** Thrown when data can't be sent over a connection. */
public class ProtocolException extends TransferException {

    /**
     * Extends TransferException, so handlers for failed reads and writes also catch this.
     */
    public ProtocolException(Throwable cause) {
        super(cause);
    }
}
