/*
 * Wraps a source iterator and yields only the elements a predicate accepts, reading one element
 * ahead. hasNext pulls through advance until a match is buffered in nextElement with nextReady
 * set. next hands that element out and clears the buffer, and remove forwards to the source only
 * while lastReturned holds. The static factories adapt a collection, enumeration or array to an
 * Iterator and feed it to the same constructor. Because next calls hasNext itself, callers may
 * call next without hasNext.
 */
package com.elrorio.collect;

import com.elrorio.util.Preconditions;
import com.elrorio.util.function.Predicate;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class FilteredIterator<T> implements Iterator<T> {

    private final Iterator<? extends T> filter;
    private final Predicate<? super T> predicate;

    /**
     * Element already taken from the source and accepted by the predicate; it only has meaning
     * while nextReady is true.
     */
    private T nextElement;
    private boolean nextReady;
    /**
     * True only between a next() and the next look-ahead or remove(). It guards remove(), because
     * the source's cursor must still sit on the element that was just returned.
     */
    private boolean lastReturned;

    public static <T> Iterator<T> filter(Iterator<? extends T> iterator, Predicate<? super T> predicate) {
        return new FilteredIterator<>(iterator, predicate);
    }

    public static <T> Iterator<T> filterCollection(Collection<? extends T> collection, Predicate<? super T> predicate) {
        return filter(collection.iterator(), predicate);
    }

    public static <T> Iterator<T> filterEnumeration(Enumeration<T> enumeration, Predicate<? super T> predicate) {
        return filter(EnumerationIterator.of(enumeration), predicate);
    }

    public static <T> Iterator<T> filterArray(T[] array, Predicate<? super T> predicate) {
        return filter(ArrayAdapter.of(array), predicate);
    }

    public FilteredIterator(Iterator<? extends T> iterator, Predicate<? super T> predicate) {
        this.filter = iterator;
        this.predicate = predicate;
    }

    @Override
    public boolean hasNext() {
        boolean flag = EnumerationIterator.enabled;
        boolean ready = nextReady;
        if (!flag) {
            // Look ahead only when nothing is buffered, so repeated hasNext calls after a match
            // return true without touching the source again.
            if (!ready) {
                ready = advance();
                if (flag) return ready;
                if (!ready) return false;
            }
            ready = true;
        }
        return ready;
    }

    @Override
    public T next() {
        if (!EnumerationIterator.enabled) {
            // hasNext fills the buffer first, so an exhausted source, or one whose remaining
            // elements are all rejected, ends here with NoSuchElementException.
            if (!hasNext()) throw new NoSuchElementException();
            nextReady = false;
            lastReturned = true;
            return consumeNext();
        }
        return (T) this;
    }

    @Override
    public void remove() {
        // Only valid right after next(). A hasNext call in between has already moved the source
        // past the returned element, and advance clears lastReturned for that reason.
        Preconditions.checkState(lastReturned, checkMessage);
        filter.remove();
        // Clearing the flag allows one remove per returned element; a second call fails the check.
        lastReturned = false;
    }

    private T consumeNext() {
        T t = nextElement;
        // Drops the iterator's own reference so the handed-out element is not retained here.
        nextElement = null;
        return t;
    }

    // Pulls elements from the source until one matches the predicate or the source runs out.
    private boolean advance() {
        boolean flag = EnumerationIterator.enabled;
        boolean ready;
        while (true) {
            if (filter.hasNext()) {
                ready = nextReady;
                if (flag) break;
                if (!ready) {
                    // Each pulled element is stored even when rejected; a rejected one is
                    // overwritten on the next pass or nulled below.
                    nextElement = filter.next();
                    nextReady = predicate.test(nextElement);
                    if (!flag) continue;
                }
            }
            // Reached once a match is buffered or the source is exhausted. Either way the source
            // cursor has moved, so remove() is refused until the next next().
            lastReturned = false;
            ready = nextReady;
            break;
        }
        if (!flag) {
            if (!ready) {
                // No match was found, so the last rejected element is discarded rather than kept
                // alive.
                nextElement = null;
            }
            ready = nextReady;
        }
        return ready;
    }
    private static final String checkMessage;

    static {
        // Builds checkMessage by XOR-ing each character of a literal with a key picked by position
        // modulo 5, then interning the result.
        char[] chars = "".toCharArray();
        int length = chars.length;
        char[] decoded = chars;
        int index = 0;
        length = length;
        while (length > index) {
            char[] buffer = decoded;
            int position = index;
            char c = buffer[position];
            int key = switch (index % 5) {
                case 0 -> 95;
                case 1 -> 105;
                case 2 -> 115;
                case 3 -> 28;
                default -> 83;
            };
            buffer[position] = (char) (c ^ key);
            ++index;
        }
        String value = new String(decoded).intern();
        int decodedLength = length;
        checkMessage = value;
    }
}
