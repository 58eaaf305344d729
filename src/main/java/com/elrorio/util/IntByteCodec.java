package com.elrorio.util;

/** Puts an int into four bytes of an array and reads it back, in one byte order. */
public interface IntByteCodec {

    /** Writes {@code value} at {@code offset} of {@code bytes} and returns {@code bytes}. */
    byte[] putInt(int value, byte[] bytes, int offset);

    /**
     * Reads four bytes from offset, so the array needs at least offset + 4 bytes.
     */
    int getInt(byte[] bytes, int offset);

    void writeInt(int value, byte[] bytes, int offset);
}
