package com.elrorio.pgp;

/** A PGP signer, verifier or certifier could not be made. */
public class PgpFactoryException extends Exception {

    public PgpFactoryException(Throwable cause) {
        // The cause is kept, and its toString() becomes this exception's message.
        super(cause);
    }
}
