package com.elrorio.net;

/** Every port of a {@link PortPool} is in use. */
public class PortExhaustedException extends Exception {

    public PortExhaustedException(String message) {
        // Only the message describes the failure; no cause is kept.
        super(message);
    }
}
