package com.elrorio.compress;

import java.io.File;
import java.util.EventObject;

/** An event of a {@link Compressor} about one file. */
public abstract class CompressionEvent extends EventObject {

    private final File file;

    /**
     * EventObject throws IllegalArgumentException on a null source.
     */
    protected CompressionEvent(Object source, File file) {
        super(source);
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
