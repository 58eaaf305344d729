/*
 * Wraps failures from compressing or decompressing archives as a checked exception, and exposes
 * the wrapped cause through the NestedException interface.
 */
package com.elrorio.compress;

import com.elrorio.util.NestedException;

/**
 * Exception thrown when errors occur during Compression and/or Decompression
 * of archive files.
 */
public class ArchiveException extends Exception implements NestedException {

    public ArchiveException() {
    }

    public ArchiveException(String string) {
        super(string);
    }

    public ArchiveException(String string, Throwable throwable) {
        super(string, throwable);
    }

    public ArchiveException(Throwable cause) {
        super(cause);
    }

    /**
     * Returns the cause only when it is an Exception; an Error cause or no cause yields null.
     */
    public Exception getCauseException() {
        Throwable cause = getCause();
        return cause instanceof Exception ? (Exception) getCause() : null;
    }

}
