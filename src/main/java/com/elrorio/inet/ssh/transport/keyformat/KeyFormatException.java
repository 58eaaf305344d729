package com.elrorio.inet.ssh.transport.keyformat;

import com.elrorio.inet.ssh.transport.TransportException;

/**
 * Thrown when a key or signature blob can't be read, written, made or checked.
 */
public class KeyFormatException extends TransportException {

    /**
     * Used for unsupported names as well as bad blobs.
     */
    public KeyFormatException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause.
     */
    public KeyFormatException(Exception cause) {
        super(cause);
    }
}
