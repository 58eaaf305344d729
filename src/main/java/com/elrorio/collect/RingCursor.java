package com.elrorio.collect;

import java.util.NoSuchElementException;

/**
 * Walks the slots of a ring buffer from the oldest entry to the newest: from
 * {@code index} round to it again when the ring is full, else from 0 to {@code index}.
 */
abstract class RingCursor {

    private final int length;
    private final int start;
    private final int count;
    private int remaining;

    RingCursor(int length, int index, boolean full) {
        this.length = length;
        this.start = full ? index : 0;
        // When the ring is not full, index counts the entries written, so index 0 gives an empty
        // walk.
        this.count = full ? length : index;
        this.remaining = count;
    }

    public boolean hasNext() {
        return remaining > 0;
    }

    /** The slot of the next entry. */
    protected int nextSlot() {
        if (remaining <= 0) {
            throw new NoSuchElementException();
        }
        // With length 4, index 1 and full, the slots come as 1, 2, 3, 0. When not full, index 3
        // gives 0, 1, 2.
        int slot = (start + count - remaining) % length;
        remaining--;
        return slot;
    }
}
