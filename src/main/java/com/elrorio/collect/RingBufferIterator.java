package com.elrorio.collect;

import java.util.Iterator;

/** Walks the entries of a ring buffer's array, oldest first. */
public class RingBufferIterator<T> extends RingCursor implements Iterator<T> {

    private final T[] items;

    public RingBufferIterator(T[] items, int index, boolean full) {
        super(items.length, index, full);
        this.items = items;
    }

    /**
     * remove is Iterator's default, which throws UnsupportedOperationException.
     */
    public T next() {
        return items[nextSlot()];
    }
}
