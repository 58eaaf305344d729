package com.elrorio.inet.ssh.transport.kex;

import com.elrorio.inet.ssh.transport.TransportException;

/**
 * Thrown when a key exchange, or the algorithm negotiation before it, fails.
 */
public class KeyExchangeException extends TransportException {

    /**
     * Used for negotiation failures too, such as no common algorithm.
     */
    public KeyExchangeException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause.
     */
    public KeyExchangeException(Exception cause) {
        super(cause);
    }
}
