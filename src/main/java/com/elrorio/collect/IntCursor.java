package com.elrorio.collect;

/** An iterator over ints. */
public interface IntCursor {

    boolean hasNext();

    /**
     * When no element is left, the ring cursors throw NoSuchElementException.
     */
    int next();
}
