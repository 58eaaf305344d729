/*
 * Tests ByteArrayInput reading a window of an array, and ByteArrayOutput growing, decoding,
 * dropping leading bytes and checking counts.
 */
package com.elrorio.d.stream;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;

class ByteArrayStreamsTest {

    @Test
    void inputReadsItsWindowOfTheArray() {
        // Offset 1 and length 4 give the window 1, 2, 3, 4; the 9s outside it must never be read.
        ByteArrayInput in = new ByteArrayInput(new byte[] {9, 1, 2, 3, 4, 9}, 1, 4);
        byte[] b = new byte[3];
        assertEquals(3, in.read(b));
        assertArrayEquals(new byte[] {1, 2, 3}, b);
        assertEquals(1, in.available());
        assertEquals(4, in.read());
        assertEquals(-1, in.read());
        // Both read forms report the end as -1 once the window is used up.
        assertEquals(-1, in.read(b, 0, 3));
    }

    @Test
    void inputReturnsSingleBytesUnsigned() {
        ByteArrayInput in = new ByteArrayInput(new byte[] {(byte) 0xff, (byte) 0x80});
        // Bytes come back as 0 to 255, so 0xff reads 255 and can't be mistaken for the -1 end.
        assertEquals(255, in.read());
        assertEquals(128, in.read());
    }

    @Test
    void outputGrowsPastItsCapacity() throws IOException {
        // Capacity 2 must grow to hold all 11 bytes.
        ByteArrayOutput out = new ByteArrayOutput(2);
        out.write('h');
        out.write("ello world".getBytes(), 0, 10);
        assertEquals(11, out.getCount());
        assertEquals("hello world", out.decode("US-ASCII"));
        assertArrayEquals("hello world".getBytes(), out.toByteArray());
        ByteArrayOutputStream sink = new ByteArrayOutputStream();
        out.writeTo(sink);
        assertEquals("hello world", sink.toString());
    }

    @Test
    void outputDropsLeadingBytes() throws IOException {
        ByteArrayOutput out = new ByteArrayOutput();
        out.write("abcdef".getBytes(), 0, 6);
        out.dropFirst(0);
        assertEquals("abcdef", out.decode("US-ASCII"));
        // Dropping 0 leaves the data; 2 removes "ab"; 4 then removes the rest.
        out.dropFirst(2);
        assertEquals("cdef", out.decode("US-ASCII"));
        out.dropFirst(4);
        assertTrue(out.isEmpty());
    }

    @Test
    void outputRejectsSizesOutsideTheBuffer() {
        // A count must lie from 0 to the buffer length, 4 here.
        assertThrows(IllegalArgumentException.class, () -> new ByteArrayOutput(new byte[4], 5));
        assertThrows(IllegalArgumentException.class, () -> new ByteArrayOutput(new byte[4], -1));
        ByteArrayOutput out = new ByteArrayOutput(new byte[4], 4);
        assertThrows(IllegalArgumentException.class, () -> out.setCount(-1));
        // setCount accepts a count past the buffer, and toByteArray then returns that many bytes.
        out.setCount(9);
        assertEquals(9, out.toByteArray().length);
    }
}
