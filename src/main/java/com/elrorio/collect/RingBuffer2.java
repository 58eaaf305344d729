/*
 * Fixed-capacity list over a circular array. head is the array slot of logical index 0 and tail is
 * the slot just past the last element, so the live elements run from head to tail, wrapping past
 * the end. Every index-based access maps a logical index through wrapIndex(head + index).
 * Insertion grows the buffer at the tail and shifts later elements right, while removal shifts
 * earlier elements right and advances head. A full buffer rejects add with IllegalStateException
 * instead of overwriting old entries.
 */
package com.elrorio.collect;

import com.elrorio.inet.tunnel.core.config.ConfigFlags;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.RandomAccess;

public class RingBuffer2<T> extends AbstractList<T> implements RandomAccess {

    /**
     * Backing array length, one more than maxSize; all slot arithmetic is done modulo this value.
     */
    private final int capacity;
    private final List<T> items;
    private int head;
    private int tail;

    public RingBuffer2(int maxSize) {
        // one slot stays free so that a full buffer can be told from an empty one
        this.capacity = maxSize + 1;
        // Pre-filled with nulls so set() can address every slot; its length never changes.
        this.items = new ArrayList<>(Collections.nCopies(capacity, null));
    }

    @Override
    public int size() {
        // When the live range wraps (tail < head), the raw difference is negative and capacity is
        // added back. With capacity 5, head 3 and tail 1, the size is 1 - 3 + 5 = 3.
        int count = tail - head;
        int offset = tail;
        if (!EnumerationIterator.enabled) {
            offset = (offset < head ? capacity : 0);
        }
        return count + offset;
    }

    @Override
    public T get(int index) {
        int n = index;
        if (!EnumerationIterator.enabled) {
            if (n < 0) throw new IndexOutOfBoundsException();
            n = index;
        }
        // Bounds are checked against the logical size, not capacity, so unused slots are never
        // exposed.
        if (n >= this.size()) throw new IndexOutOfBoundsException();
        return items.get(wrapIndex(head + index));
    }

    @Override
    public T set(int index, T item) {
        int n = index;
        if (!EnumerationIterator.enabled) {
            if (n < 0) throw new IndexOutOfBoundsException();
            n = index;
        }
        if (n >= this.size()) throw new IndexOutOfBoundsException();
        return items.set(wrapIndex(head + index), item);
    }

    @Override
    public void add(int index, T item) {
        boolean flag = EnumerationIterator.enabled;
        int size = this.size();
        int checked = size;
        if (!flag) {
            // A size of capacity - 1 means full. Advancing tail further would make it equal head,
            // and the buffer would then read as empty.
            if (checked == capacity - 1) throw new IllegalStateException(constants);
            checked = index;
        }
        int limit = size;
        if (!flag) {
            if (checked < 0) throw new IndexOutOfBoundsException();
            if (checked > limit) throw new IndexOutOfBoundsException();
            // tail moves before any element is copied, so size() already counts the new slot.
            // shiftRight and set below check indexes against that grown size, and set(index) with
            // index equal to the old size is only legal after this step.
            tail = wrapIndex(tail + 1);
            checked = index;
            limit = size;
        }
        if (checked < limit) {
            // Appending at index == size needs no shift. Inserting x at 1 into [a,b] works like
            // this: shiftRight copies b to position 2, giving [a,b,b], then set writes x, giving
            // [a,x,b].
            this.shiftRight(index, size);
        }
        this.set(index, item);
        if (ConfigFlags.counter != 0) {
            EnumerationIterator.enabled = !flag;
        }
    }

    @Override
    public T remove(int index) {
        boolean flag = EnumerationIterator.enabled;
        int size = this.size();
        int checked = index;
        if (!flag) {
            if (checked < 0) throw new IndexOutOfBoundsException();
            checked = index;
        }
        if (checked >= size) throw new IndexOutOfBoundsException();
        T item = this.get(index);
        if (flag) return item;
        // Elements before index shift right over the removed slot, then head advances. Removing
        // index 1 from [a,b,c] gives [a,a,c], and moving head on leaves [a,c].
        if (index > 0) {
            this.shiftRight(0, index);
        }
        head = wrapIndex(head + 1);
        return item;
    }

    public int maxSize() {
        return capacity - 1;
    }

    private int wrapIndex(int index) {
        // Java's % keeps the sign of the dividend, so a negative remainder is brought back into
        // 0..capacity-1 by adding capacity.
        int wrapped = index % capacity;
        int result = wrapped;
        if (!EnumerationIterator.enabled) {
            if (result < 0) {
                wrapped += capacity;
            }
            result = wrapped;
        }
        return result;
    }

    private void shiftRight(int start, int end) {
        boolean flag = EnumerationIterator.enabled;
        int n = end - 1;
        // Works from the high end down so each element is copied before its slot is overwritten;
        // the target n + 1 must already lie within size().
        while (n >= start) {
            this.set(n + 1, this.get(n));
            --n;
            if (!flag) continue;
            break;
        }
    }
    private static final String constants;

    static {
        // Builds constants, the message for a full buffer in add(), by XOR-ing each character of a
        // literal with a key picked by position modulo 5.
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
                case 0 -> 13;
                case 1 -> 69;
                case 2 -> 120;
                case 3 -> 86;
                default -> 84;
            };
            buffer[position] = (char) (c ^ key);
            ++index;
        }
        String value = new String(decoded).intern();
        int decodedLength = length;
        constants = value;
    }
}
