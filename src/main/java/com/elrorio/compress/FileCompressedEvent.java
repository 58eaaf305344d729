package com.elrorio.compress;

import java.io.File;

/** A file has been compressed. */
public class FileCompressedEvent extends CompressionEvent {

    /**
     * The event carries only its source and the file that was compressed.
     */
    public FileCompressedEvent(Object source, File file) {
        super(source, file);
    }
}
