package com.elrorio.net;

/** A pooled request failed. */
public class RequestException extends Exception {

    public RequestException(String message) {
        // Only the message describes the failure; no cause is kept.
        super(message);
    }
}
