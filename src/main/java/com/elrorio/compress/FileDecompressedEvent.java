package com.elrorio.compress;

import java.io.File;

/** A file has been decompressed. */
public class FileDecompressedEvent extends CompressionEvent {

    /**
     * The event carries only its source and the file that was decompressed.
     */
    public FileDecompressedEvent(Object source, File file) {
        super(source, file);
    }
}
