/*
 * Stores and reads 32-bit ints least significant byte first, in the four bytes from offset; putInt
 * writes through writeInt and returns the same array.
 */
package com.elrorio.util;

/** An {@link IntByteCodec} that puts the least significant byte first. */
public class LittleEndianIntByteCodec implements IntByteCodec {

    public byte[] putInt(int value, byte[] bytes, int offset) {
        writeInt(value, bytes, offset);
        return bytes;
    }

    public int getInt(byte[] bytes, int offset) {
        // Masking with 0xff stops sign extension; for example the bytes 01 00 00 80 read back as
        // 0x80000001.
        return (bytes[offset] & 0xff)
                | (bytes[offset + 1] & 0xff) << 8
                | (bytes[offset + 2] & 0xff) << 16
                | (bytes[offset + 3] & 0xff) << 24;
    }

    public void writeInt(int value, byte[] bytes, int offset) {
        bytes[offset] = (byte) value;
        bytes[offset + 1] = (byte) (value >>> 8);
        bytes[offset + 2] = (byte) (value >>> 16);
        bytes[offset + 3] = (byte) (value >>> 24);
    }
}
