package com.elrorio.util;

/** A transfer rate in bits per second. */
public final class Rate {

    private final long bitsPerSecond;

    private Rate(long bitsPerSecond) {
        // A rate must be at least 1 bit/s, so getBitsPerSecond never returns zero to a divider.
        Preconditions.checkRange(bitsPerSecond, 1L, "bitsPerSecond");
        this.bitsPerSecond = bitsPerSecond;
    }

    /** A rate of {@code bitsPerSecond} bits per second. */
    public static Rate of(long bitsPerSecond) {
        return new Rate(bitsPerSecond);
    }

    public static Rate ofBitsPerSecond(long bitsPerSecond) {
        return new Rate(bitsPerSecond);
    }

    public long getBitsPerSecond() {
        return bitsPerSecond;
    }

    public String toString() {
        return bitsPerSecond + " bit/s";
    }
}
