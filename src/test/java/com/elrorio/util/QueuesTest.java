/*
 * Writes bytes and messages into ByteQueue and MessageQueue and reads them back. The cases check
 * order, growth and compaction of the byte buffer, range checks, and what reads return once a
 * queue is empty.
 */
package com.elrorio.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Collections;
import java.util.List;
import org.junit.jupiter.api.Test;

class QueuesTest {

    @Test
    void byteQueueHandsBackWhatWasWritten() {
        ByteQueue q = new ByteQueue();
        q.write(new byte[] {1, 2, 3});
        // write(int) keeps only the low eight bits, so 0x1FF is stored as 0xFF and reads back into
        // the array as byte -1.
        q.write(0x1FF);
        assertEquals(4, q.available());
        byte[] b = new byte[10];
        // read(byte[]) returns only what is available, 4 of the 10 slots, and read() gives -1 once
        // the queue is empty.
        assertEquals(4, q.read(b));
        assertArrayEquals(new byte[] {1, 2, 3, -1}, java.util.Arrays.copyOf(b, 4));
        assertEquals(-1, q.read());
    }

    @Test
    void byteQueueCompactsGrowsAndChecksRanges() {
        byte[] src = {1, 2, 3};
        ByteQueue q = new ByteQueue(src);
        src[0] = 9;                                  // the queue holds its own copy
        assertEquals(1, q.read());
        assertEquals(2, q.read());
        q.write(new byte[] {4, 5, 6, 7, 8});         // moves the unread byte to the front and grows
        byte[] b = new byte[4];
        assertEquals(4, q.read(b, 0, 4));
        assertArrayEquals(new byte[] {3, 4, 5, 6}, b);
        // Only 7 and 8 remain, so they land in b[1] and b[2], b[3] keeps its old 6, and the call
        // returns 2.
        assertEquals(2, q.read(b, 1, 3));            // fewer left than asked for
        assertArrayEquals(new byte[] {3, 7, 8, 6}, b);
        assertEquals(-1, q.read(b));
        // A queue created with capacity zero still grows on its first write.
        ByteQueue empty = new ByteQueue(0);
        empty.write(7);
        assertEquals(7, empty.read());
        // Offset 2 plus length 3 needs five bytes from a four-byte array.
        assertThrows(IndexOutOfBoundsException.class, () -> q.write(b, 2, 3));
        assertThrows(IndexOutOfBoundsException.class, () -> q.read(b, -1, 1));
    }

    @Test
    void messageQueueIsFirstInFirstOut() {
        MessageQueue q = new MessageQueue();
        q.enqueue("a");
        q.enqueue("b");
        assertEquals("a", q.dequeue());
        q.enqueue("c");
        // drainAll returns the remaining messages in order and empties the queue, so a later
        // dequeue gives null and a second drain has no elements.
        assertEquals(List.of("b", "c"), Collections.list(q.drainAll()));
        assertNull(q.dequeue());
        assertFalse(q.drainAll().hasMoreElements());
    }
}
