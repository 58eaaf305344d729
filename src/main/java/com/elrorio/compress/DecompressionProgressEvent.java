package com.elrorio.compress;

import java.io.File;

/** Decompression of a file goes on. */
public class DecompressionProgressEvent extends CompressionEvent {

    /**
     * The event carries only its source and the file, with no byte count.
     */
    public DecompressionProgressEvent(Object source, File file) {
        super(source, file);
    }
}
