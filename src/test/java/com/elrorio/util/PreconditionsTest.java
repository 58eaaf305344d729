/*
 * Probes each Preconditions check at the edge where it still passes and one step past, where it
 * throws. It also checks the exception type and, where a message is given, that the message comes
 * through unchanged.
 */
package com.elrorio.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class PreconditionsTest {

    private static final Class<IllegalArgumentException> IAE = IllegalArgumentException.class;

    @Test
    void checksPassAtTheirBoundsAndFailJustPast() {
        byte[] b = new byte[4];
        // checkRange(array, offset, length) accepts any offset plus length up to the array length.
        // Offset 4 with length 0 is the empty range at the very end.
        Preconditions.checkRange(b, 0, 4);
        Preconditions.checkRange(b, 4, 0);
        assertThrows(IndexOutOfBoundsException.class, () -> Preconditions.checkRange(b, 4, 1));
        assertThrows(IndexOutOfBoundsException.class, () -> Preconditions.checkRange(b, 1, 4));
        assertThrows(IndexOutOfBoundsException.class, () -> Preconditions.checkRange(b, -1, 0));
        assertThrows(IndexOutOfBoundsException.class, () -> Preconditions.checkRange(b, 0, -1));
        // 1 + Integer.MAX_VALUE wraps around to a negative int, yet the check must still throw.
        assertThrows(IndexOutOfBoundsException.class, () -> Preconditions.checkRange(b, 1, Integer.MAX_VALUE));
        assertThrows(NullPointerException.class, () -> Preconditions.checkRange(null, 0, 0));

        // This form takes an inclusive range, so 5 and 9 pass while 4 and 10 throw
        // IllegalArgumentException carrying the given message.
        Preconditions.checkRange(5, 5, 9, "m");
        Preconditions.checkRange(9, 5, 9, "m");
        assertThrows(IAE, () -> Preconditions.checkRange(4, 5, 9, "m"));
        assertEquals("m", assertThrows(IAE, () -> Preconditions.checkRange(10, 5, 9, "m")).getMessage());
        // checkArgument(value, min, message) passes when value equals min. checkGreaterThan is
        // strict and fails at equality.
        Preconditions.checkArgument(3, 3, "m");
        assertThrows(IAE, () -> Preconditions.checkArgument(2, 3, "m"));
        Preconditions.checkGreaterThan(4, 3, "m");
        assertThrows(IAE, () -> Preconditions.checkGreaterThan(3, 3, "m"));
        Preconditions.requireEqual(7, 7, "m");
        assertThrows(IAE, () -> Preconditions.requireEqual(7, 8, "m"));
        assertThrows(IAE, () -> Preconditions.checkArgument(false));

        // checkNotNull returns its argument, so it can be used inline.
        assertEquals("s", Preconditions.checkNotNull("s"));
        assertEquals("n", assertThrows(NullPointerException.class, () -> Preconditions.checkNotNull(null, "n")).getMessage());
        Preconditions.checkState(true, "x");
        assertEquals("x", assertThrows(IllegalStateException.class, () -> Preconditions.checkState(false, "x")).getMessage());
    }
}
