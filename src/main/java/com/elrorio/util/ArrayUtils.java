/*
 * Static helpers for arrays, mostly byte arrays: copying ranges, joining, searching for a single
 * byte or a byte pattern, splitting on a delimiter pattern and formatting arrays as bracketed
 * text. Most overloads delegate to a fuller form, so startsWith and endsWith both end in matchesAt
 * and each indexOf variant ends in its four-argument form. split combines the pattern search with
 * subArray and copyFrom. The formatters share the STRINGS table built once in the static
 * initializer.
 */
package com.elrorio.util;

import java.util.LinkedList;
import java.util.List;

public class ArrayUtils {

    /**
     * Filled by the static initializer; index 0 is returned for empty input, index 1 is placed
     * between elements and index 2 is returned for null.
     */
    private static final String[] STRINGS;

    static { char[] src0 = "".toCharArray();
        for (int i = 0, len = src0.length; i < len; i++) src0[i] ^= 0 == i%5 ? 8 : 1 == i%5 ? 45 : 2 == i%5 ? 109 : 3 == i%5 ? 45 : 69;
        String string0 = new String(src0).intern();
        char[] src1 = "".toCharArray();
        for (int i = 0, len = src1.length; i < len; i++) src1[i] ^= 0 == i%5 ? 8 : 1 == i%5 ? 45 : 2 == i%5 ? 109 : 3 == i%5 ? 45 : 69;
        String string1 = new String(src1).intern();
        char[] src2 = "".toCharArray();
        for (int i = 0, len = src2.length; i < len; i++) src2[i] ^= 0 == i%5 ? 8 : 1 == i%5 ? 45 : 2 == i%5 ? 109 : 3 == i%5 ? 45 : 69;
        String string2 = new String(src2).intern();
        STRINGS = new String[] { string0, string1, string2 };
    }

    /**
     * Null elements are skipped rather than compared, so a null entry never matches, even when
     * value is null.
     */
    public static <T> boolean contains(T[] array, T value) {
        for (T element : array) {
            if (null != element && element.equals(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns dst so calls can be chained; System.arraycopy throws ArrayStoreException if an
     * element can't be stored in V[], and IndexOutOfBoundsException if either range overruns.
     */
    public static <T, V> V[] copyRange(T[] src, int srcPos, V[] dst, int dstPos, int length) {
        System.arraycopy(src, srcPos, dst, dstPos, length);
        return dst;
    }

    /**
     * Fills all of dst, reading dst.length elements from src starting at srcPos.
     */
    public static <T, V> V[] copyRange(T[] src, int srcPos, V[] dst) {
        return copyRange(src, srcPos, dst, 0, dst.length);
    }

    public static <T, V> V[] copyAll(T[] src, V[] dst) {
        return copyRange(src, 0, dst);
    }

    public static byte[] copyRange(byte[] src, int srcPos, byte[] dst, int dstPos, int length) {
        System.arraycopy(src, srcPos, dst, dstPos, length);
        return dst;
    }

    public static byte[] copyRange(byte[] src, int srcPos, byte[] dst) {
        return copyRange(src, srcPos, dst, 0, dst.length);
    }

    public static byte[] copyAll(byte[] src, byte[] dst) {
        return copyRange(src, 0, dst);
    }

    /**
     * Allocates to - from bytes; for example, from 2 and to 5 copy bytes[2..4] into a new 3-byte
     * array, and to < from throws NegativeArraySizeException.
     */
    public static byte[] copyOfRange(byte[] bytes, int from, int to) {
        return copyRange(bytes, from, new byte[to - from], 0, to - from);
    }

    public static byte[] concat(byte[] a1, byte[] a2) {
        byte[] result = new byte[a1.length + a2.length];
        System.arraycopy(a1, 0, result, 0, a1.length);
        System.arraycopy(a2, 0, result, a1.length, a2.length);
        return result;
    }

    public static byte[] append(byte[] bytes, byte b) {
        byte[] result = new byte[bytes.length + 1];
        System.arraycopy(bytes, 0, result, 0, bytes.length);
        result[bytes.length] = b;
        return result;
    }

    public static boolean startsWith(byte[] bytes, byte[] pattern) {
        return matchesAt(bytes, pattern, 0);
    }

    /**
     * The bound check rejects any index where the pattern would run past the end: with 10 bytes
     * and a 3-byte pattern, 7 is the last accepted index.
     */
    public static boolean matchesAt(byte[] bytes, byte[] pattern, int index) {
        if ((index < 0) ||
                (index > bytes.length - pattern.length)) return false;

        for (int i = 0; i < pattern.length; i++) {
            if (bytes[index++] != pattern[i]) return false;
        }
        return true;
    }

    /**
     * idx is the exclusive end of the match; for example, idx 10 with a 3-byte pattern checks
     * positions 7 to 9.
     */
    public static boolean matchesEndingAt(byte[] bytes, byte[] pattern, int idx) {
        return matchesAt(bytes, pattern, idx - pattern.length);
    }

    public static boolean endsWith(byte[] bytes, byte[] pattern) {
        return matchesEndingAt(bytes, pattern, bytes.length);
    }

    public static int indexOf(byte[] bytes, byte b) {
        return indexOf(bytes, b, 0);
    }

    public static int indexOf(byte[] bytes, byte b, int start) {
        //noinspection UnnecessaryLocalVariable
        int end = bytes.length;
        return indexOf(bytes, b, start, end);
    }

    /**
     * end is exclusive; returns -1 when b does not occur in [start, end).
     */
    public static int indexOf(byte[] bytes, byte b, int start, int end) {
        for (int i = start; i < end; i++) {
            if (b == bytes[i]) return i;
        }
        return -1;
    }

    public static int indexOf(byte[] bytes, byte[] pattern) {
        return indexOf(bytes, pattern, 0);
    }

    public static int indexOf(byte[] bytes, byte[] pattern, int start) {
        return indexOf(bytes, pattern, start, bytes.length);
    }

    /**
     * Searches by brute force: at each position holding the pattern's first byte, i and j advance
     * together while the bytes agree and i stays below end. A full match returns its start, i - j.
     */
    public static int indexOf(byte[] bytes, byte[] pattern, int start, int end) {
        for (int i = start; i < end; i++) {
            if (bytes[i] != pattern[0]) continue;
            int j = 0;
            while (j < pattern.length && i < end && bytes[i] == pattern[j]) {
                j++;
                i++;
            }
            if (j == pattern.length && i <= end) {
                return i - j;
            }
            // after a partial match, resume the scan one past where it began
            i -= j;
        }
        return -1;
    }

    public static int lastIndexOf(byte[] bytes, byte b) {
        return lastIndexOf(bytes, b, 0);
    }

    /**
     * end is the lowest index examined; the scan runs backward from the last byte, so the
     * two-argument form searches the whole array.
     */
    public static int lastIndexOf(byte[] bytes, byte b, int end) {
        for (int i = bytes.length - 1; i >= end; i--) {
            if (b == bytes[i]) return i;
        }
        return -1;
    }

    public static byte[] copyFrom(byte[] bytes, int from) {
        return subArray(bytes, from, bytes.length);
    }

    /**
     * end is exclusive; start 1 and end 4 return 3 bytes.
     */
    public static byte[] subArray(byte[] bytes, int start, int end) {
        byte[] result = new byte[end - start];
        System.arraycopy(bytes, start, result, 0, result.length);
        return result;
    }

    /**
     * Each delimiter closes the part before it, so adjacent delimiters yield an empty part. A
     * delimiter at the very end adds no trailing part, because the loop stops once start reaches
     * bytes.length. For example, {1,0,2,0} split on {0} gives {1} and {2}.
     */
    public static byte[][] split(byte[] bytes, byte[] pattern) {
        List parts = new LinkedList();
        int start = 0;
        while (start < bytes.length) {
            int offset = indexOf(bytes, pattern, start);
            if (offset == -1) break;

            parts.add(subArray(bytes, start, offset));
            start = offset + pattern.length;
        }
        if (start < bytes.length) {
            parts.add(copyFrom(bytes, start));
        }

        // The raw list holds only byte[] parts, so the typed toArray call returns byte[][] and the
        // cast succeeds.
        return (byte[][]) parts.toArray(new byte[parts.size()][]);
    }

    /**
     * Compares only the first length bytes; returns false if either array is shorter than length,
     * and length 0 always matches.
     */
    public static boolean prefixMatches(byte[] bytes, byte[] prefix, int length) {
        if ((bytes.length < length) ||
                (prefix.length < length)) return false;

        for (int i = 0; i < length; i++) {
            if (bytes[i] != prefix[i]) return false;
        }
        return true;
    }

    /**
     * Elements go through StringBuilder.append(Object), so a null element prints as "null".
     */
    public static String toString(Object[] array) {
        if (null == array) {
            return STRINGS[2];
        }
        if (array.length == 0) {
            return STRINGS[0];
        }
        StringBuilder s = new StringBuilder();
        s.append('[');
        for (int i = 0; i < array.length; i++) {
            if (i > 0) {
                s.append(STRINGS[1]);
            }
            s.append(array[i]);
        }
        s.append(']');
        return s.toString();
    }

    /**
     * Formats at most length bytes, fewer if the array is shorter, as lowercase hex. Masking with
     * 0xff turns a negative byte such as -1 into 255, printed "ff", and values below 0x10 get a
     * leading zero, so 0x0a prints "0a".
     */
    public static String toHexString(byte[] bytes, int length) {
        if (null == bytes) {
            return STRINGS[2];
        }
        if (length == 0) {
            return STRINGS[0];
        }
        StringBuilder sb = new StringBuilder();
        sb.append('[');
        for (int i = 0, len = Math.min(bytes.length, length); i < len; i++) {
            if (i > 0) {
                sb.append(STRINGS[1]);
            }
            if ((bytes[i] & 0xff) < 0x10) {
                sb.append('0');
            }
            sb.append(Integer.toHexString(bytes[i] & 0xff));
        }
        sb.append(']');
        return sb.toString();
    }

    /**
     * A null array gets length 0, but the null check in the two-argument form returns first.
     */
    public static String toHexString(byte[] bytes) {
        return toHexString(bytes, null == bytes ? 0 : bytes.length);
    }

    /**
     * Values below 0x10 get a leading zero, so 5 prints "05", while larger values print at their
     * own width, such as "1ab" for 0x1ab.
     */
    public static String toHexString(long[] values) {
        if (null == values) {
            return STRINGS[2];
        }
        if (values.length == 0) {
            return STRINGS[0];
        }
        StringBuilder sb = new StringBuilder();
        sb.append('[');
        for (int i = 0, len = values.length; i < len; i++) {
            if (i > 0) {
                sb.append(STRINGS[1]);
            }
            if (values[i] < 0x10) {
                sb.append('0');
            }
            sb.append(Long.toHexString(values[i]));
        }
        sb.append(']');
        return sb.toString();
    }

    /**
     * Pads and joins like the long[] form, using Integer.toHexString for each value.
     */
    public static String toHexString(int[] values) {
        if (null == values) {
            return STRINGS[2];
        }
        if (values.length == 0) {
            return STRINGS[0];
        }
        StringBuilder sb = new StringBuilder();
        sb.append('[');
        for (int i = 0, len = values.length; i < len; i++) {
            if (i > 0) {
                sb.append(STRINGS[1]);
            }
            if (values[i] < 0x10) {
                sb.append('0');
            }
            sb.append(Integer.toHexString(values[i]));
        }
        sb.append(']');
        return sb.toString();
    }

    /**
     * Private, so the class is used only through its static methods.
     */
    private ArrayUtils() { }
}
