package com.elrorio.util;

/** Turns bytes into text and back. */
public interface Codec {

    String format(byte[] data);

    /**
     * Covers length bytes from offset, not the whole array.
     */
    String format(byte[] data, int offset, int length);

    byte[] parse(String text);
}
