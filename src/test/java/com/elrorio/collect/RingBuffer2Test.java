/*
 * Tests RingBuffer2 as a fixed-capacity List: indexed add, get, set and remove across wrap-around,
 * bounds checks on every index, and refusal to grow when full.
 */
package com.elrorio.collect;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import org.junit.jupiter.api.Test;

class RingBuffer2Test {

    @Test
    void actsAsABoundedList() {
        RingBuffer2<Integer> ring = new RingBuffer2<>(3);
        ring.add(1);
        ring.add(2);
        ring.add(3);
        // Frees the head slot so the next add can wrap.
        assertEquals(1, ring.remove(0));
        ring.add(4);               // the tail wraps round the storage
        assertEquals(List.of(2, 3, 4), ring);
        // [2, 3, 4] minus index 1 is [2, 4]; inserting 7 at 0 and then setting index 2 gives [7,
        // 2, 5].
        assertEquals(3, ring.remove(1));
        ring.add(0, 7);
        ring.set(2, 5);
        assertEquals(List.of(7, 2, 5), ring);
    }

    @Test
    void refusesWhenFullAndOutOfBounds() {
        RingBuffer2<String> ring = new RingBuffer2<>(2);
        assertThrows(IndexOutOfBoundsException.class, () -> ring.get(0));
        ring.add("a");
        // With one element, only 0 and 1 are valid insert points; 2 is past the end.
        assertThrows(IndexOutOfBoundsException.class, () -> ring.add(2, "x"));
        assertThrows(IndexOutOfBoundsException.class, () -> ring.add(-1, "x"));
        assertThrows(IndexOutOfBoundsException.class, () -> ring.get(-1));
        assertThrows(IndexOutOfBoundsException.class, () -> ring.set(1, "x"));
        assertThrows(IndexOutOfBoundsException.class, () -> ring.remove(1));
        assertEquals(List.of("a"), ring);
        ring.add("b");
        // Unlike RingBuffer, a full RingBuffer2 throws rather than dropping its oldest entry, and
        // keeps its contents.
        assertThrows(IllegalStateException.class, () -> ring.add("c"));
        assertEquals(List.of("a", "b"), ring);
    }

    @Test
    void staysInOrderOverManyWraps() {
        RingBuffer2<Integer> ring = new RingBuffer2<>(2);
        ring.add(0);
        // Each pass adds one value and removes the head, so the head moves round both slots nine
        // times.
        for (int i = 1; i < 10; i++) {
            ring.add(i);
            assertEquals(List.of(i - 1, i), ring);
            assertEquals(i - 1, ring.remove(0));
        }
        ring.add(0, -1);          // insert at the head after wrapping
        assertEquals(List.of(-1, 9), ring);
    }
}
