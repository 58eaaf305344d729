/*
 * Checked exception for a failed transfer, holding a message, a cause or both;
 * TransferInputStream.close rethrows it wrapped in an IOException.
 */
package com.elrorio.inet.ftp;

/**
 * Thrown when a transfer operation fails.
 */
public class TransferException extends Exception {

    public TransferException(String message) {
        super(message);
    }

    public TransferException(Throwable cause) {
        super(cause);
    }

    public TransferException(String message, Throwable cause) {
        super(message, cause);
    }
}
