package com.elrorio.inet.sftp;

import java.io.IOException;

/**
 * An SFTP request failed, or the connection to the SFTP server did.
 */
public class SftpException extends IOException {

    /**
     * This extends IOException so that callers can handle SFTP failures along with other I/O
     * failures.
     */
    public SftpException(String message) {
        super(message);
    }

    public SftpException(String message, Throwable cause) {
        super(message, cause);
    }
}
