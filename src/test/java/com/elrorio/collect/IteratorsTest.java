/*
 * Tests FilteredIterator's filtering over collections, enumerations and arrays,
 * EnumerationIterator's wrapping of an Enumeration, and how the look-ahead a filtered iterator
 * does in hasNext affects next and remove.
 */
package com.elrorio.collect;

import static org.junit.jupiter.api.Assertions.*;

import com.elrorio.util.function.Predicate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Vector;
import org.junit.jupiter.api.Test;

class IteratorsTest {

    /**
     * Keeps even values, so 1 to 6 filters to 2, 4, 6.
     */
    private static final Predicate<Integer> EVEN = v -> v % 2 == 0;

    /**
     * Empties the rest of an iterator into a list so results compare by List equality.
     */
    private static <T> List<T> drain(Iterator<T> it) {
        List<T> out = new ArrayList<>();
        it.forEachRemaining(out::add);
        return out;
    }

    @Test
    void filterKeepsTheMatchingElements() {
        Vector<Integer> v = new Vector<>(List.of(1, 2, 3, 4, 5, 6));
        assertEquals(List.of(2, 4, 6), drain(FilteredIterator.filterCollection(v, EVEN)));
        assertEquals(List.of(2, 4, 6), drain(FilteredIterator.filterEnumeration(v.elements(), EVEN)));
        assertEquals(List.of(2), drain(FilteredIterator.filterArray(new Integer[] {1, 2, 3}, EVEN)));
    }

    @Test
    void enumerationIteratorWalksTheEnumeration() {
        Vector<String> v = new Vector<>(List.of("a", "b"));
        assertEquals(List.of("a", "b"), drain(EnumerationIterator.of(v.elements())));
        List<String> seen = new ArrayList<>();
        for (String s : EnumerationIterator.<String>asIterable(v.elements())) {
            seen.add(s);
        }
        assertEquals(List.of("a", "b"), seen);
        // An Enumeration offers no removal, so the wrapper refuses remove.
        assertThrows(UnsupportedOperationException.class, () -> EnumerationIterator.of(v.elements()).remove());
    }

    @Test
    void hasNextLooksAheadOnceAndEndsCleanly() {
        Iterator<Integer> it = FilteredIterator.filter(List.of(1, 2, 3).iterator(), EVEN);
        assertTrue(it.hasNext());
        // A second hasNext must not skip an element: the matched 2 is held until next takes it.
        assertTrue(it.hasNext());
        assertEquals(2, it.next());
        assertFalse(it.hasNext());
        assertThrows(NoSuchElementException.class, it::next);
        assertFalse(FilteredIterator.filter(List.of(1, 3).iterator(), EVEN).hasNext());
        // The predicate accepts only null, so null is a real match and must be returned, not taken
        // for the end.
        Iterator<Integer> nulls = FilteredIterator.filter(Arrays.asList(null, 2).iterator(), x -> x == null);
        assertNull(nulls.next());
        assertFalse(nulls.hasNext());
    }

    @Test
    void removeTakesTheLastReturnedElementOnly() {
        List<Integer> source = new ArrayList<>(List.of(1, 2, 3, 4, 5));
        Iterator<Integer> it = FilteredIterator.filter(source.iterator(), EVEN);
        // No element has been returned yet, so there is nothing to remove.
        assertThrows(IllegalStateException.class, it::remove);
        assertEquals(2, it.next());
        it.remove();
        // Each returned element can be removed once only.
        assertThrows(IllegalStateException.class, it::remove);
        assertEquals(List.of(1, 3, 4, 5), source);
        assertEquals(4, it.next());
        assertFalse(it.hasNext());   // the look-ahead moved the source past 5
        // After the look-ahead the source iterator sits past 5, so removing through it would hit
        // the wrong element; the filtered iterator refuses and the source keeps 4.
        assertThrows(IllegalStateException.class, it::remove);
        assertEquals(List.of(1, 3, 4, 5), source);
    }
}
