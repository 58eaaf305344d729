package com.elrorio.inet.codec;

import java.util.Base64;

/**
 * Encodes the text of an RFC 2047 encoded word with the "B" (base64) encoding.
 */
public class WordEncoder {

    public char[] encode(byte[] data) {
        // Gives basic base64 on one line, padded with '=', with no line breaks.
        return Base64.getEncoder().encodeToString(data).toCharArray();
    }
}
