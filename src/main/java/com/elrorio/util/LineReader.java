package com.elrorio.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads text lines from a stream a byte at a time, so that nothing past the line
 * is taken from the stream. The CR LF or LF ending is dropped.
 */
public class LineReader {
    private final InputStream input;

    public LineReader(InputStream input) {
        this.input = input;
    }

    /** @return the line, or null at the end of the stream */
    public String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = input.read()) != -1 && c != '\n') {
            line.write(c);
        }
        // A last line without LF is still returned. null comes only when nothing was read, and an
        // empty line gives "".
        if (c == -1 && line.size() == 0) {
            return null;
        }
        byte[] bytes = line.toByteArray();
        // Drops only a CR just before the LF; a CR elsewhere stays in the line.
        int length = bytes.length > 0 && bytes[bytes.length - 1] == '\r' ? bytes.length - 1 : bytes.length;
        // ISO-8859-1 maps each byte to one char, so no byte is lost or rejected.
        return new String(bytes, 0, length, "ISO-8859-1");
    }
}
