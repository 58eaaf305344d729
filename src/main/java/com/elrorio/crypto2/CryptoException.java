package com.elrorio.crypto2;

/** A cryptographic operation failed. */
public class CryptoException extends Exception {

    /**
     * The message becomes the cause's toString.
     */
    public CryptoException(Throwable cause) {
        super(cause);
    }
}
