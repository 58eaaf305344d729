/*
 * Tests BufferedPipe as a one-way byte channel between threads: a writer thread's bytes reach the
 * reader intact and in order, and after close the reader drains the queued bytes, then gets -1,
 * while writes fail.
 */
package com.elrorio.d.stream;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class BufferedPipeTest {

    @Test
    void carriesAWriterThreadsBytesToTheReader() throws Exception {
        BufferedPipe pipe = new BufferedPipe(2);
        byte[] data = new byte[3000];
        for (int i = 0; i < data.length; i++) {
            // Bytes cycle through 0 to 255, so a dropped, repeated or reordered chunk changes the
            // array.
            data[i] = (byte) i;
        }
        ExecutorService writer = Executors.newSingleThreadExecutor();
        try {
            Future<?> done = writer.submit(() -> {
                for (int off = 0; off < data.length; off += 100) {
                    pipe.write(data, off, 100);
                }
                // Closing on the writer's side is what ends the reader's loop with -1.
                pipe.close();
                return null;
            });
            ByteArrayOutputStream received = new ByteArrayOutputStream();
            byte[] buffer = new byte[64];
            for (int n; (n = pipe.read(buffer, 0, buffer.length)) != -1; ) {
                received.write(buffer, 0, n);
            }
            // Waits for the writer with a time bound, rethrowing any writer failure instead of
            // hanging.
            done.get(5, TimeUnit.SECONDS);
            assertArrayEquals(data, received.toByteArray());
        } finally {
            writer.shutdownNow();
        }
    }

    @Test
    void closingEndsTheStreamAfterTheQueuedBytesAndRefusesWrites() throws IOException {
        BufferedPipe pipe = new BufferedPipe();
        pipe.write("abc".getBytes(), 0, 3);
        pipe.write("de".getBytes(), 0, 2);
        pipe.close();
        byte[] buffer = new byte[8];
        assertEquals(2, pipe.read(buffer, 0, 2));
        // A read takes at most what is left of one write: after "ab", only "c" remains of "abc",
        // so 1 comes back though 6 were asked for.
        assertEquals(1, pipe.read(buffer, 2, 6));
        assertEquals(2, pipe.read(buffer, 3, 5));
        assertEquals("abcde", new String(buffer, 0, 5));
        assertEquals(-1, pipe.read(buffer, 0, 8));
        assertThrows(IOException.class, () -> pipe.write(buffer, 0, 1));
    }
}
