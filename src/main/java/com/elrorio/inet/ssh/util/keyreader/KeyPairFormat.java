package com.elrorio.inet.ssh.util.keyreader;

import java.security.KeyPair;

/**
 * A private key file format that a key pair can be restored from.
 */
public interface KeyPairFormat {

    /**
     * Restores the key pair held in a key file.
     *
     * @param bytes the content of the key file
     * @param passphrase the passphrase the key is encrypted with, empty if none
     */
    KeyPair restoreKeyPair(byte[] bytes, String passphrase) throws FormatException;
}
