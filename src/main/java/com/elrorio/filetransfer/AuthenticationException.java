package com.elrorio.filetransfer;

/**
 * Thrown when the server rejects the user's credentials.
 */
public class AuthenticationException extends FileTransferException {

    /**
     * The message is fixed, and the server's reply is not kept.
     */
    public AuthenticationException() {
        super("Authentication failed");
    }
}
