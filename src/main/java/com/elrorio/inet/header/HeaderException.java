package com.elrorio.inet.header;

/**
 * Thrown when a MIME header or entity can't be parsed or written.
 */
public class HeaderException extends Exception {

    public HeaderException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause for callers to inspect.
     */
    public HeaderException(String message, Throwable cause) {
        super(message, cause);
    }
}
