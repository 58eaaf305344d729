package com.elrorio.filetransfer;

/**
 * Thrown when the server refuses an operation (HTTP status 403).
 */
public class FileTransferForbiddenException extends FileTransferException {

    /**
     * @param message the detail message
     */
    public FileTransferForbiddenException(String message) {
        // Lets callers catch a refusal apart from other transfer failures.
        super(message);
    }
}
