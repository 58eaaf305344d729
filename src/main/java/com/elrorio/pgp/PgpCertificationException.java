package com.elrorio.pgp;

/** A public key could not be certified. */
public class PgpCertificationException extends Exception {

    public PgpCertificationException(Throwable cause) {
        // The cause is kept, and its toString() becomes this exception's message.
        super(cause);
    }
}
