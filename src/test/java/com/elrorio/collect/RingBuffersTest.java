/*
 * Tests the overwriting ring buffers: RingBuffer for objects, and IntRingBuffer and LongRingBuffer
 * with primitive cursors. Once full, each add drops the oldest entry, and iteration runs from
 * oldest to newest.
 */
package com.elrorio.collect;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import org.junit.jupiter.api.Test;

class RingBuffersTest {

    /**
     * Copies any Iterable into an ArrayList so it compares equal to List.of values.
     */
    private static <T> List<T> list(Iterable<T> it) {
        List<T> out = new ArrayList<>();
        it.forEach(out::add);
        return out;
    }

    @Test
    void keepsTheNewestEntriesOldestFirst() {
        RingBuffer<String> ring = new RingBuffer<>(3);
        ring.add("a");
        ring.add("b");
        assertEquals(List.of("a", "b"), list(ring));
        ring.add("c");
        // The fourth add into capacity 3 overwrites a, the oldest.
        ring.add("d");
        assertEquals(List.of("b", "c", "d"), list(ring));
        // Size stops at the capacity.
        assertEquals(3, ring.size());
        ring.clear();
        assertTrue(ring.isEmpty());
        assertFalse(ring.iterator().hasNext());
    }

    @Test
    void intAndLongCursorsWalkTheRing() {
        IntRingBuffer ints = new IntRingBuffer(2);
        LongRingBuffer longs = new LongRingBuffer(2);
        // Adding 1, 2, 3 into capacity 2 drops 1, so the cursors yield 2 then 3 (20 then 30 for
        // longs).
        for (int i = 1; i <= 3; i++) {
            ints.add(i);
            longs.add(i * 10L);
        }
        IntCursor ic = ints.iterator();
        assertEquals(2, ic.next());
        assertEquals(3, ic.next());
        assertFalse(ic.hasNext());
        LongCursor lc = longs.iterator();
        assertEquals(20L, lc.next());
        assertEquals(30L, lc.next());
        assertFalse(lc.hasNext());
        assertEquals(2, longs.size());
    }

    @Test
    void wrapsExactlyAtCapacityAndCursorsStopAtTheEnd() {
        RingBuffer<Integer> ring = new RingBuffer<>(2);
        assertTrue(ring.isEmpty());
        ring.add(1);
        ring.add(2);   // fills the ring: the write index wraps to 0
        assertEquals(List.of(1, 2), list(ring));
        assertEquals(2, ring.size());
        Iterator<Integer> it = ring.iterator();
        it.next();
        it.next();
        // Once both entries are read, next throws; so does next on an empty ring of either
        // primitive kind.
        assertThrows(NoSuchElementException.class, it::next);
        assertThrows(NoSuchElementException.class, () -> new IntRingBuffer(1).iterator().next());
        assertThrows(NoSuchElementException.class, () -> new LongRingBuffer(1).iterator().next());
    }
}
