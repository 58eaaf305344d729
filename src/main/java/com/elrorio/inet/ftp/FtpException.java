package com.elrorio.inet.ftp;

/**
 * Thrown when an FTP command fails or the server's reply is an error.
 */
public class FtpException extends TransferException {

    public FtpException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause.
     */
    public FtpException(String message, Throwable cause) {
        super(message, cause);
    }
}
