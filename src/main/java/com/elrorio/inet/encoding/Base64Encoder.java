package com.elrorio.inet.encoding;

import java.util.Base64;

/**
 * The "base64" transfer encoding; line breaks in the input are ignored on decoding.
 */
public class Base64Encoder implements Encoder {

    public char[] encode(byte[] data) {
        // Encodes on one line with no breaks.
        return Base64.getEncoder().encodeToString(data).toCharArray();
    }

    public byte[] decode(char[] data) {
        // The MIME decoder skips characters outside the base64 alphabet, line breaks included.
        return Base64.getMimeDecoder().decode(new String(data));
    }
}
