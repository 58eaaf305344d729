/*
 * Adapts a java.util.Enumeration to the Iterator interface, with hasNext and next delegating to
 * the wrapped enumeration so that both advance together; remove always throws
 * UnsupportedOperationException.
 */
package com.elrorio.collect;

import java.util.Enumeration;
import java.util.Iterator;

public class EnumerationIterator < T > implements Iterator < T > {

  private final Enumeration < T > enumeration;

  public static < T > Iterator < T > of(Enumeration < T > enumeration) {
    return new EnumerationIterator < T > (enumeration);
  }

  /**
   * Takes a raw Enumeration and passes it to EnumerationIterable, so element types are not checked
   * at compile time for this path.
   */
  public static < T > Iterable < T > asIterable(final Enumeration enumeration) {
    return new EnumerationIterable < T > (enumeration);
  }

  public EnumerationIterator(Enumeration < T > enumeration) {
    this.enumeration = enumeration;
  }

  public boolean hasNext() {
    return enumeration.hasMoreElements();
  }

  public T next() {
    return enumeration.nextElement();
  }

  public void remove() {
    throw new UnsupportedOperationException(strings);
  }

  /**
   * This is a public mutable flag that starts false; the ring buffer classes read it to choose how
   * they compute size, isEmpty and wrapping.
   */
  public static boolean enabled = false;

  /**
   * This is the message for remove, filled once by the static block below.
   */
  private static final String strings;
  static {
    // Each char is XOR-ed with one of five key chars, chosen by its position modulo 5.
    char[] chars = "".toCharArray();
    for (int n = (chars.length) , x = 0; n > x; ++x)
      chars[x] ^= (x % 5) == 0 ? '$' : (x % 5) == 1 ? '6'
        : (x % 5) == 2 ? 'Z' : (x % 5) == 3 ? 'Y' : '\016';
    strings = new String(chars).intern();
  }
}
