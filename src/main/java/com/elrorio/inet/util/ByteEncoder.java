package com.elrorio.inet.util;

import java.util.Base64;

/**
 * Base64 encoding of bytes, as used for HTTP Basic credentials.
 */
public class ByteEncoder {

    public byte[] encode(byte[] data) {
        // Every 3 bytes give 4 characters, padded with '=': 5 bytes give 8.
        return Base64.getEncoder().encode(data);
    }
}
