package com.elrorio.keystore;

/** A key store could not be created, loaded or read. */
public class KeyStoreAccessException extends Exception {

    public KeyStoreAccessException(Throwable cause) {
        // The cause is kept, and its toString() becomes this exception's message.
        super(cause);
    }
}
