package com.elrorio.collect;

/** Walks the ints of a ring buffer's array, oldest first. */
public class IntArrayCursor extends RingCursor implements IntCursor {

    private final int[] items;

    /**
     * index is the slot the next write goes to. full says the ring has wrapped.
     */
    public IntArrayCursor(int[] items, int index, boolean full) {
        super(items.length, index, full);
        this.items = items;
    }

    public int next() {
        return items[nextSlot()];
    }
}
