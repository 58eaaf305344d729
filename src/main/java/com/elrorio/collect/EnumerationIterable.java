package com.elrorio.collect;

import java.util.Enumeration;
import java.util.Iterator;

/** An enumeration that a for-each loop can walk, once. */
public class EnumerationIterable<T> implements Iterable<T> {

    private final Enumeration<T> enumeration;

    public EnumerationIterable(Enumeration<T> enumeration) {
        this.enumeration = enumeration;
    }

    public Iterator<T> iterator() {
        // Each call wraps the same enumeration, not a fresh one.
        return new EnumerationIterator<T>(enumeration);
    }
}
