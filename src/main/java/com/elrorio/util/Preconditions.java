/*
 * Argument, state and bounds guards that throw an unchecked exception when a condition fails:
 * NullPointerException for null references, IllegalArgumentException for failed conditions and
 * bounds, IndexOutOfBoundsException for array windows and IllegalStateException for object state.
 * Most named variants only forward to checkNotNull or checkArgument, so they differ in name alone,
 * and any message given becomes the exception's message. The protected constructor lets subclasses
 * offer the same static methods under other names.
 */
package com.elrorio.util;

/**
 * Argument and state checks. Each check throws when its condition fails and
 * otherwise returns quietly.
 */
public class Preconditions {

    /** An obfuscator's switch: nothing assigns it, so it is always false. */
    public static boolean enabled;

    protected Preconditions() {
    }

    /**
     * Returns the reference unchanged so a check can sit inside an assignment, as in this.unit =
     * checkNotNull(unit).
     */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static <T> T checkNotNull(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }

    public static <T> T requireNonNull(T reference) {
        return checkNotNull(reference);
    }

    public static <T> T notNull(T reference) {
        return checkNotNull(reference);
    }

    public static void checkArgument(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException();
        }
    }

    public static void checkArgument(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void requireArgument(boolean condition, String message) {
        checkArgument(condition, message);
    }

    /** Checks that {@code value} is at least {@code min}. */
    public static void checkArgument(long value, long min, String message) {
        checkArgument(value >= min, message);
    }

    /**
     * This and the following lower-bound aliases test value >= min inclusively, like the
     * three-argument checkArgument: value 0 with min 1 throws, value 1 passes.
     */
    public static void checkAtLeast(long value, long min, String message) {
        checkArgument(value >= min, message);
    }

    public static void atLeast(long value, long min, String message) {
        checkArgument(value >= min, message);
    }

    public static void requireAtLeast(long value, long min, String message) {
        checkArgument(value >= min, message);
    }

    public static void checkArgs(long value, long min, String message) {
        checkArgument(value >= min, message);
    }

    public static void checkNotLess(long value, long min, String message) {
        checkArgument(value >= min, message);
    }

    public static void checkRange(long value, long min, String message) {
        checkArgument(value >= min, message);
    }

    /**
     * Strict bound: a value equal to the bound throws, so bound 0 demands at least 1.
     */
    public static void checkGreaterThan(long value, long bound, String message) {
        checkArgument(value > bound, message);
    }

    public static void requireGreaterThan(long value, long bound, String message) {
        checkArgument(value > bound, message);
    }

    public static void requireEqual(long value, long expected, String message) {
        checkArgument(value == expected, message);
    }

    /**
     * Both ends are inclusive; with min above max every value fails.
     */
    public static void checkRange(long value, long min, long max, String message) {
        checkArgument(value >= min && value <= max, message);
    }

    /** Checks that {@code offset} and {@code length} lie within {@code array}. */
    public static void checkRange(byte[] array, int offset, int length) {
        checkNotNull(array);
        // The length is checked non-negative first, so array.length - length can't overflow, and
        // comparing offset against it avoids the int overflow of offset + length; size 5, offset
        // 2, length 4 gives 2 > 1 and throws.
        if (offset < 0 || length < 0 || offset > array.length - length) {
            throw new IndexOutOfBoundsException("offset " + offset + ", length " + length + ", size " + array.length);
        }
    }

    public static void checkState(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }
}
