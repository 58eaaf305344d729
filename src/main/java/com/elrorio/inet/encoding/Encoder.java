package com.elrorio.inet.encoding;

/**
 * A content transfer encoding of a MIME body.
 */
public interface Encoder {

    char[] encode(byte[] data);

    /**
     * decode takes a body's encoded text, and encode takes its raw bytes.
     */
    byte[] decode(char[] data);
}
