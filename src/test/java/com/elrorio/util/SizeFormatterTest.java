/*
 * Checks that SizeFormatter chooses the largest unit the value reaches and formats the scaled
 * number with the given pattern. It also checks the value limits at which UnitScale.forValue
 * changes unit.
 */
package com.elrorio.util;

import static org.junit.jupiter.api.Assertions.*;

import java.text.DecimalFormatSymbols;
import org.junit.jupiter.api.Test;

class SizeFormatterTest {

    @Test
    void formatsInTheLargestFittingUnit() {
        // The separator comes from the default locale, so the expected text matches wherever the
        // test runs.
        char dot = DecimalFormatSymbols.getInstance().getDecimalSeparator();
        assertEquals("1" + dot + "5 KB", SizeFormatter.formatSize(1536, "0.0"));
        assertEquals("512 B", SizeFormatter.formatSize(512, "0"));
        // 3L << 30 is exactly 3 × 1024³ bytes, so the value lands in GB with no fraction.
        assertEquals("3 GB", SizeFormatter.formatSize(3L << 30, "0"));
    }

    @Test
    void unitBoundaries() {
        assertEquals(UnitScale.BYTES, UnitScale.forValue(1023));
        assertEquals(UnitScale.KILOBYTES, UnitScale.forValue(1024));
        // A negative value picks its unit by magnitude, so -(2^20) maps to MEGABYTES.
        assertEquals(UnitScale.MEGABYTES, UnitScale.forValue(-(1 << 20)));
        // 2^50, which is 1024 TB, still maps to TERABYTES.
        assertEquals(UnitScale.TERABYTES, UnitScale.forValue(Math.pow(2, 50)));
    }

    @Test
    void defaultPatternsAreMasked() {
        // the built-in patterns are masked (empty): the unit lands before a rounded number
        assertEquals(" KB2", SizeFormatter.formatSize(1536));
    }
}
