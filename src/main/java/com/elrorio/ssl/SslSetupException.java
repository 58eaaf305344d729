package com.elrorio.ssl;

/** An SSL context could not be set up. */
public class SslSetupException extends Exception {

    public SslSetupException(Throwable cause) {
        // The cause is kept, and its toString() becomes this exception's message.
        super(cause);
    }
}
