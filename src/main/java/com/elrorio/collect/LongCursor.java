package com.elrorio.collect;

/** An iterator over longs. */
public interface LongCursor {

    boolean hasNext();

    /**
     * When no element is left, the ring cursors throw NoSuchElementException.
     */
    long next();
}
