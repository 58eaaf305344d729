package com.elrorio.util.net.connection;

import java.io.IOException;

/**
 * Thrown when reading from or writing to a connection fails. Not the
 * {@code TransferException} of inet.ftp or of transfer.
 */
public class TransferException extends IOException {

    /**
     * Only a cause is taken; getMessage is then the cause's toString.
     */
    public TransferException(Throwable cause) {
        super(cause);
    }
}
