/*
 * Checks IntCodec both through a LittleEndianIntByteCodec and through its static big- and
 * little-endian helpers, comparing each write byte by byte and reading it back. It also checks
 * putInt and getInt at an offset, and that reading fewer than four bytes ends in EOFException.
 */
package com.elrorio.io.codec;

import static org.junit.jupiter.api.Assertions.*;

import com.elrorio.util.LittleEndianIntByteCodec;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import org.junit.jupiter.api.Test;

class IntCodecTest {

    @Test
    void writesAndReadsIntsThroughItsByteCodec() throws IOException {
        IntCodec codec = new IntCodec(new LittleEndianIntByteCodec());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // 0x01020304 in little-endian order is 04 03 02 01.
        codec.write(0x01020304, out);
        // -2 is 0xFFFFFFFE, so it becomes FE FF FF FF, shown as the signed bytes -2, -1, -1, -1.
        codec.write(-2, out);
        assertArrayEquals(new byte[] {4, 3, 2, 1, -2, -1, -1, -1}, out.toByteArray());
        ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
        assertEquals(0x01020304, codec.read(in));
        assertEquals(-2, codec.read(in));
    }

    @Test
    void bigAndLittleEndianRoundTrip() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The top byte 0x80 sets the sign bit and 0xFF is a negative byte, so reading back checks
        // that the bytes are combined without sign extension.
        IntCodec.writeBigEndian(0x80FF0102, out);
        IntCodec.writeLittleEndian(0x80FF0102, out);
        assertArrayEquals(new byte[] {(byte) 0x80, -1, 1, 2, 2, 1, -1, (byte) 0x80}, out.toByteArray());
        ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
        assertEquals(0x80FF0102, IntCodec.readBigEndian(in));
        assertEquals(0x80FF0102, IntCodec.readLittleEndian(in));

        LittleEndianIntByteCodec le = new LittleEndianIntByteCodec();
        // Writes 0x7F000001 as 01 00 00 7F from index 2 of a 6-byte array and returns that array;
        // bytes 0 and 1 stay 0.
        byte[] b = le.putInt(0x7F000001, new byte[6], 2);
        assertArrayEquals(new byte[] {0, 0, 1, 0, 0, 0x7F}, b);
        assertEquals(0x7F000001, le.getInt(b, 2));
    }

    @Test
    void shortStreamsEndInEof() {
        // Three bytes are one short of an int.
        byte[] three = {1, 2, 3};
        assertThrows(EOFException.class, () -> new IntCodec(new LittleEndianIntByteCodec()).read(new ByteArrayInputStream(three)));
        assertThrows(EOFException.class, () -> IntCodec.readBigEndian(new ByteArrayInputStream(three)));
        assertThrows(EOFException.class, () -> IntCodec.readLittleEndian(new ByteArrayInputStream(three)));
    }
}
