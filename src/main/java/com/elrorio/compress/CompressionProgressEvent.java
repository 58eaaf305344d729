package com.elrorio.compress;

import java.io.File;

/** Compression of a file goes on. */
public class CompressionProgressEvent extends CompressionEvent {

    /**
     * The event carries only its source and the file, with no byte count.
     */
    public CompressionProgressEvent(Object source, File file) {
        super(source, file);
    }
}
