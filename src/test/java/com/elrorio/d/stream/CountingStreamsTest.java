/*
 * Tests that the counting streams add up the bytes actually moved: reads, skips and writes count,
 * while end of stream counts nothing.
 */
package com.elrorio.d.stream;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;

class CountingStreamsTest {

    @Test
    void inputCountsBytesReadAndSkipped() throws IOException {
        CountingInputStream in = new CountingInputStream(new ByteArrayInputStream(new byte[10]));
        in.read();
        in.read(new byte[4], 0, 4);
        in.skip(2);
        // One byte read, four read into the array and two skipped: 1 + 4 + 2 = 7.
        assertEquals(7, in.getCount());
    }

    @Test
    void inputDoesNotCountEndOfStream() throws IOException {
        CountingInputStream in = new CountingInputStream(new ByteArrayInputStream(new byte[3]));
        assertEquals(3, in.read(new byte[8], 0, 8));
        assertEquals(-1, in.read(new byte[8], 0, 8));
        assertEquals(-1, in.read());
        // Only the 3 real bytes count; the two -1 results add nothing.
        assertEquals(3, in.getCount());
    }

    @Test
    void outputCountsBytesWritten() throws IOException {
        ByteArrayOutputStream sink = new ByteArrayOutputStream();
        CountingOutputStream out = new CountingOutputStream(sink);
        out.write('a');
        out.write("bcdef".getBytes(), 1, 3);
        out.close();
        // 'a' plus the 3 bytes "cde" from offset 1 give 4; close doesn't change the count.
        assertEquals(4, out.getCount());
        assertEquals("acde", sink.toString());
    }
}
