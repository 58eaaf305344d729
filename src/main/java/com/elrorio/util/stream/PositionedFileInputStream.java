/*
 * Opens a file for reading and moves its channel to a start offset, so the first read returns the
 * byte at that position.
 */
package com.elrorio.util.stream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/** Reads a file from the given position on. */
public class PositionedFileInputStream extends FileInputStream {

    public PositionedFileInputStream(File file, long position) throws IOException {
        super(file);
        try {
            getChannel().position(position);
        } catch (IOException e) {
            // The caller never gets this stream, so it is closed here or its file handle would
            // stay open.
            close();
            throw e;
        }
    }
}
