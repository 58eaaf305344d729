package com.elrorio.d.stream;

import java.io.IOException;

/** A cipher could not be set up for a stream. */
public class StreamCipherException extends IOException {

    /**
     * As an IOException, it passes through stream methods that declare only that.
     */
    public StreamCipherException(Throwable cause) {
        super(cause);
    }
}
