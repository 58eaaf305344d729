package com.elrorio.collect;

/** Walks the longs of a ring buffer's array, oldest first. */
public class LongArrayCursor extends RingCursor implements LongCursor {

    private final long[] items;

    /**
     * index is the slot the next write goes to. full says the ring has wrapped.
     */
    public LongArrayCursor(long[] items, int index, boolean full) {
        super(items.length, index, full);
        this.items = items;
    }

    public long next() {
        return items[nextSlot()];
    }
}
