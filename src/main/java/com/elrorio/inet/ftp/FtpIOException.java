package com.elrorio.inet.ftp;

/**
 * Thrown when reading or writing the control connection fails.
 */
public class FtpIOException extends FtpException {

    /**
     * Always built with a cause, the I/O error behind it.
     */
    public FtpIOException(String message, Throwable cause) {
        super(message, cause);
    }
}
