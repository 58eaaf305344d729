package com.elrorio.crypto;

/** Bit operations on 32-bit words. */
public final class Bits {

    private Bits() {
    }

    public static int rotateLeft(int value, int distance) {
        // Bits shifted out on the left come back in on the right. Only the low five bits of
        // distance count.
        return Integer.rotateLeft(value, distance);
    }
}
