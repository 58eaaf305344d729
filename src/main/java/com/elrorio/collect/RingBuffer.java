/*
 * Holds the most recent object references in a fixed array and overwrites the oldest after
 * wrap-around, iterating through RingBufferIterator. While EnumerationIterator.enabled is false,
 * each add stores at index, and advanceAfterWrite wraps index to 0 and sets full at the end of the
 * array. size, isEmpty, iterator and toString read index and full as one state.
 */
package com.elrorio.collect;

import com.elrorio.util.ArrayUtils;
import java.util.Iterator;

public class RingBuffer < T > implements Iterable < T > {

  private final T[] items;
  private int index;
  private boolean full;

  public RingBuffer(int i) {
    // The array's runtime type is Object[], so exposing it as a concrete T[] to other code would
    // throw ClassCastException; it is only handed to RingBufferIterator.
    items = (T[]) new Object[i];
  }

  public void add(T t) {
    // Example with capacity 3: after adding a, b and c, index is 0 and full is true; adding d then
    // overwrites a.
    items[index++] = t;

    advanceAfterWrite();
  }

  public Iterator < T > iterator() {
    // The iterator gets the live array, index and full. When full is true, iteration data starts
    // at items[index], which holds the oldest reference.
    return new RingBufferIterator < > (items, index, full);
  }

  public int capacity() {
    return items.length;
  }

  public int size() {
    // With the flag false, a wrapped buffer reports its full capacity; otherwise it reports how
    // many items have been added.
    return EnumerationIterator.enabled ? index : full ? items.length : index;
  }

  public boolean isEmpty() {
    return EnumerationIterator.enabled ? (size() & 1) != 0 : size() == 0;
  }

  public void clear() {
    // References stay in the array after clear, so those objects remain reachable until they are
    // overwritten.
    index = 0;
    full = false;
  }

  public String toString() {
    return strings[1] + ArrayUtils.toString(items) + strings[2] + index + strings[0] + full + '}';
  }

  private void advanceAfterWrite() {
    if (EnumerationIterator.enabled ? true : index >= items.length) {
      full = true;
      if (!EnumerationIterator.enabled)
        index = 0;
    }
  }

  /**
   * These are toString's pieces, each produced by XOR against a five-char key cycled by position.
   */
  private final static String[] strings = new String[3];
  static {
    char[] strings = "".toCharArray();
    for (int n = (strings.length) , x = 0; n > x; ++x)
      strings[x] ^= (x % 5) == 0 ? 'A' : (x % 5) == 1 ? 13
        : (x % 5) == 2 ? '6' : (x % 5) == 3 ? 28 : '9';
    RingBuffer.strings[0] = new String(strings).intern();

    strings = "".toCharArray();
    for (int n = (strings.length) , x = 0; n > x; ++x)
      strings[x] ^= (x % 5) == 0 ? 'A' : (x % 5) == 1 ? 13
        : (x % 5) == 2 ? '6' : (x % 5) == 3 ? 28 : '9';
    RingBuffer.strings[1] = new String(strings).intern();

    strings = "".toCharArray();
    for (int n = (strings.length) , x = 0; n > x; ++x)
      strings[x] ^= (x % 5) == 0 ? 'A' : (x % 5) == 1 ? 13
        : (x % 5) == 2 ? '6' : (x % 5) == 3 ? 28 : '9';
    RingBuffer.strings[2] = new String(strings).intern();
  }
}
