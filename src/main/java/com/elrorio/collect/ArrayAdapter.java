/*
 * Wraps the array in a fixed-size list view and returns that list's iterator.
 */
package com.elrorio.collect;

import java.util.Arrays;
import java.util.Iterator;

/** Iterators over arrays. */
public final class ArrayAdapter {

    private ArrayAdapter() {
    }

    public static <T> Iterator<T> of(T[] array) {
        return Arrays.asList(array).iterator();
    }
}
