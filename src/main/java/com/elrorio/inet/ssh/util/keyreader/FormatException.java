package com.elrorio.inet.ssh.util.keyreader;

/**
 * Thrown when a key file is not in the expected format, or cannot be
 * decrypted with the passphrase given.
 */
public class FormatException extends Exception {

    public FormatException(String message) {
        super(message);
    }
}
