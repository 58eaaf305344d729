package com.elrorio.util;

import com.elrorio.collect.EnumerationIterator;

import java.util.Enumeration;

/** {@link EnumerationIterator#asIterable}, under the name that AftpFileTransfer uses. */
public final class EnumerationUtil {

    private EnumerationUtil() {
    }

    /**
     * The raw Enumeration has no element type, so a wrong T fails only where an element is used.
     */
    public static <T> Iterable<T> toIterable(Enumeration enumeration) {
        return EnumerationIterator.asIterable(enumeration);
    }
}
