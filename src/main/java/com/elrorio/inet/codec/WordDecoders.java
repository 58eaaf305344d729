package com.elrorio.inet.codec;

import java.util.Base64;

/**
 * Finds the decoder of an encoded word's encoding letter ("B" or "Q").
 */
public class WordDecoders {

    public static WordDecoder forEncoding(String encoding) {
        if (encoding.equalsIgnoreCase("B")) {
            return new WordDecoder() {
                public byte[] decode(char[] text) {
                    // The basic decoder rejects line breaks and stray characters with
                    // IllegalArgumentException.
                    return Base64.getDecoder().decode(new String(text));
                }
            };
        }
        if (encoding.equalsIgnoreCase("Q")) {
            return new QDecoder();
        }
        // Letters match in either case; any other letter gives null, which callers must check.
        return null;
    }
}
