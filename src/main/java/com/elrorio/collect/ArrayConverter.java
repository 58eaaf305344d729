package com.elrorio.collect;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

/** Drains iterators into arrays or actions. */
public final class ArrayConverter {

    private ArrayConverter() {
    }

    /** The remaining elements of {@code iterator} in a new array of {@code type}. */
    public static <T> T[] toArray(Iterator<? extends T> iterator, Class<T> type) {
        // The number of elements is not known until the iterator is drained, hence the list.
        List<T> list = new ArrayList<T>();
        while (iterator.hasNext()) {
            list.add(iterator.next());
        }
        @SuppressWarnings("unchecked")
        T[] array = (T[]) Array.newInstance(type, list.size());
        return list.toArray(array);
    }

    /** Hands each remaining element of {@code iterator} to {@code action}. */
    public static <T> void forEach(Iterator<? extends T> iterator, Consumer<? super T> action) {
        // The iterator is left exhausted.
        while (iterator.hasNext()) {
            action.accept(iterator.next());
        }
    }
}
