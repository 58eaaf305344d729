/*
 * Keeps the most recent int values in a fixed array, overwriting the oldest once the array is
 * full. While EnumerationIterator.enabled is false, add writes at index and advanceAfterWrite
 * wraps index to 0 and sets full. size, isEmpty, iterator and toString all read index and full
 * together, so those two fields must only change as a pair.
 */
package com.elrorio.collect;

import com.elrorio.util.ArrayUtils;

public class IntRingBuffer {

  private final int[] items;
  private int index;
  private boolean full;

  /**
   * With a capacity of 0, the first add throws ArrayIndexOutOfBoundsException because items has no
   * slot 0.
   */
  public IntRingBuffer(int capacity) {
    items = new int[capacity];
  }

  public void add(int t) {
    // Example with capacity 3: adding 1, 2 and 3 leaves index 0 and full true, so a fourth add
    // overwrites items[0].
    items[index++] = t;

    advanceAfterWrite();
  }

  public IntCursor iterator() {
    // The cursor gets the live array plus the current index and full. When full is true, the
    // oldest value sits at items[index].
    return new IntArrayCursor(items, index, full);
  }

  public int capacity() {
    return items.length;
  }

  public int size() {
    // With the flag false, size is the capacity once the buffer has wrapped, and otherwise it is
    // the number of adds so far.
    return EnumerationIterator.enabled ? index : full ? items.length : index;
  }

  public boolean isEmpty() {
    return EnumerationIterator.enabled ? (size() & 1) != 0 : size() == 0;
  }

  public void clear() {
    // Only the counters are reset; old values stay in the array until they are overwritten.
    index = 0;
    full = false;
  }

  public String toString() {
    return strings[2] + ArrayUtils.toHexString(items) + strings[1] + index + strings[0] + full + '}';
  }

  private void advanceAfterWrite() {
    if (EnumerationIterator.enabled ? true : index >= items.length) {
      full = true;
      if (!EnumerationIterator.enabled)
        index = 0;
    }
  }

  /**
   * These are the text pieces used by toString, each decoded by XOR with a five-value key that
   * cycles by char position.
   */
  private final static String[] strings = new String[3];
  static {
    char[] strings = "".toCharArray();
    for (int n = (strings.length) , x = 0; n > x; ++x)
      strings[x] ^= (x % 5) == 0 ? 'd' : (x % 5) == 1 ? 111
        : (x % 5) == 2 ? 23 : (x % 5) == 3 ? '8' : '{';
    IntRingBuffer.strings[0] = new String(strings).intern();

    strings = "".toCharArray();
    for (int n = (strings.length) , x = 0; n > x; ++x)
      strings[x] ^= (x % 5) == 0 ? 'd' : (x % 5) == 1 ? 111
        : (x % 5) == 2 ? 23 : (x % 5) == 3 ? '8' : '{';
    IntRingBuffer.strings[1] = new String(strings).intern();

    strings = "".toCharArray();
    for (int n = (strings.length) , x = 0; n > x; ++x)
      strings[x] ^= (x % 5) == 0 ? 'd' : (x % 5) == 1 ? 111
        : (x % 5) == 2 ? 23 : (x % 5) == 3 ? '8' : '{';
    IntRingBuffer.strings[2] = new String(strings).intern();
  }
}
