/*
 * Stores the most recent long values in a fixed array, overwriting the oldest after wrap-around.
 * While EnumerationIterator.enabled is false, add writes at index and then advanceAfterWrite
 * resets index to 0 and marks full when the end is reached. size, isEmpty, iterator and toString
 * derive their results from index and full together, so these two fields must change in step.
 */
package com.elrorio.collect;

import com.elrorio.util.ArrayUtils;

public class LongRingBuffer {

  private final long[] items;
  private int index;
  private boolean full;

  /**
   * A capacity of 0 makes every add throw ArrayIndexOutOfBoundsException.
   */
  public LongRingBuffer(int capacity) {
    items = new long[capacity];
  }

  public void add(long t) {
    // Example with capacity 2: after adding 5 and 7, index is 0 and full is true, so adding 9
    // replaces 5.
    items[index++] = t;

    advanceAfterWrite();
  }

  public LongCursor iterator() {
    // LongArrayCursor receives the live array with index and full. Once full is set, the oldest
    // value is at items[index].
    return new LongArrayCursor(items, index, full);
  }

  public int capacity() {
    return items.length;
  }

  public int size() {
    // With the flag false, this returns items.length after the first wrap, and otherwise the count
    // written so far.
    return EnumerationIterator.enabled ? index : full ? items.length : index;
  }

  public boolean isEmpty() {
    return EnumerationIterator.enabled ? (size() & 1) != 0 : size() == 0;
  }

  public void clear() {
    // Stored values are not erased; later adds overwrite them from slot 0.
    index = 0;
    full = false;
  }

  public String toString() {
    return strings[0] + ArrayUtils.toHexString(items) + strings[2] + index + strings[1] + full + '}';
  }

  private void advanceAfterWrite() {
    if (EnumerationIterator.enabled ? true : index >= items.length) {
      full = true;
      if (!EnumerationIterator.enabled)
        index = 0;
    }
  }

  /**
   * These are toString's text pieces, each built by XOR with a key char picked by position modulo
   * 5.
   */
  private final static String[] strings = new String[3];
  static {
    char[] strings = "".toCharArray();
    for (int n = (strings.length) , x = 0; n > x; ++x)
      strings[x] ^= (x % 5) == 0 ? 'f' : (x % 5) == 1 ? 27
        : (x % 5) == 2 ? '\007' : (x % 5) == 3 ? ')' : 'M';
    LongRingBuffer.strings[0] = new String(strings).intern();

    strings = "".toCharArray();
    for (int n = (strings.length) , x = 0; n > x; ++x)
      strings[x] ^= (x % 5) == 0 ? 'f' : (x % 5) == 1 ? 27
        : (x % 5) == 2 ? '\007' : (x % 5) == 3 ? ')' : 'M';
    LongRingBuffer.strings[1] = new String(strings).intern();

    strings = "".toCharArray();
    for (int n = (strings.length) , x = 0; n > x; ++x)
      strings[x] ^= (x % 5) == 0 ? 'f' : (x % 5) == 1 ? 27
        : (x % 5) == 2 ? '\007' : (x % 5) == 3 ? ')' : 'M';
    LongRingBuffer.strings[2] = new String(strings).intern();
  }
}
