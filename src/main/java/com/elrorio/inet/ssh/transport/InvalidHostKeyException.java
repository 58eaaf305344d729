package com.elrorio.inet.ssh.transport;

/**
 * Thrown when the host key a server presents is not accepted by the
 * <code>HostKeyVerifier</code> of the transport.
 */
public class InvalidHostKeyException extends TransportException {

    /**
     * Carries only a message; no cause is attached.
     */
    public InvalidHostKeyException(String message) {
        super(message);
    }
}
