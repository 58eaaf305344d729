package com.elrorio.inet.encoding;

/**
 * Looks up the encoder of a Content-Transfer-Encoding name. Identity encodings
 * (7bit, 8bit, binary) and unknown names have none: the body is used as it is.
 */
public class EncoderFactory {

    public static Encoder getEncoder(String name) {
        // Case and surrounding spaces are ignored, so " Base64 " matches; a null name gives null.
        if (name != null && name.trim().equalsIgnoreCase("base64")) {
            return new Base64Encoder();
        }
        return null;
    }
}
