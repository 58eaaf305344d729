package com.elrorio.inet.codec;

import java.io.ByteArrayOutputStream;

/**
 * The "Q" encoding of RFC 2047: {@code =XX} is a hex byte, other characters stand
 * for themselves ('_' is turned into a space by the caller).
 */
public class QDecoder implements WordDecoder {

    public byte[] decode(char[] text) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < text.length; i++) {
            if (text[i] == '=') {
                // An '=' needs two characters after it: "=41" is one byte, while "a=4" throws.
                if (i + 2 >= text.length) {
                    throw new IllegalArgumentException("truncated escape in Q text");
                }
                // Characters that are not hex digits make parseInt throw NumberFormatException.
                out.write(Integer.parseInt(new String(text, i + 1, 2), 16));
                i += 2;
            } else {
                // Other characters are written as their low byte, and '_' stays '_' here.
                out.write(text[i]);
            }
        }
        return out.toByteArray();
    }
}
