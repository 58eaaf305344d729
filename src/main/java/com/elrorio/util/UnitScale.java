package com.elrorio.util;

/** The binary size units, each with its factor in bytes. */
public enum UnitScale {

    BYTES(1L, "B"),
    KILOBYTES(1L << 10, "KB"),
    MEGABYTES(1L << 20, "MB"),
    GIGABYTES(1L << 30, "GB"),
    TERABYTES(1L << 40, "TB");

    public final long factor;
    public final String unit;

    UnitScale(long factor, String unit) {
        this.factor = factor;
        this.unit = unit;
    }

    /** The largest unit that is not larger than {@code size}, bytes for sizes under one kilobyte. */
    public static UnitScale forValue(double size) {
        UnitScale[] scales = values();
        // Walks from the largest unit down and stops above BYTES, so BYTES is the fallback.
        // Math.abs lets negative sizes scale too. Example: 1536 gives KILOBYTES, 1023 gives BYTES.
        for (int i = scales.length - 1; i > 0; i--) {
            if (Math.abs(size) >= scales[i].factor) {
                return scales[i];
            }
        }
        return BYTES;
    }
}
