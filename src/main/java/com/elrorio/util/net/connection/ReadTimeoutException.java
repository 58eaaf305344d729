package com.elrorio.util.net.connection;

/** Thrown when no data arrives on a connection within its read timeout. */
public class ReadTimeoutException extends TransferException {

    /**
     * Extends TransferException, so handlers for failed reads and writes also catch this.
     */
    public ReadTimeoutException(Throwable cause) {
        super(cause);
    }
}
