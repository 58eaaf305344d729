/*
 * Checks HexCodec formatting and parsing: two lowercase digits per byte, a separator between bytes
 * (":" by default, or any string including ""), and formatting of a sub-range. Parsing accepts
 * uppercase digits and skips empty pieces. Bad ranges, bad digits and a null separator are
 * rejected.
 */
package com.elrorio.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class HexCodecTest {

    @Test
    void formatsAndParsesColonSeparatedHex() {
        byte[] data = {0x0a, (byte) 0xff, 0};
        assertEquals("0a:ff:00", HexCodec.toHexString(data));
        assertArrayEquals(data, HexCodec.fromHexString("0a:ff:00"));
    }

    @Test
    void separatorsRangesAndBadInput() {
        byte[] data = {1, 2, (byte) 0xab, 3};
        // Offset 1, length 2 picks bytes 02 and ab, joined with "-".
        assertEquals("02-ab", HexCodec.toHexString(data, 1, 2, "-"));
        assertEquals("0102ab03", new HexCodec("").format(data));
        // Parsing accepts uppercase digits; with an empty separator the digits are read in pairs.
        assertArrayEquals(data, new HexCodec("").parse("0102AB03"));
        assertEquals("", HexCodec.toHexString(new byte[0]));
        // The empty piece between "::" and the one after the trailing ":" are skipped, leaving two
        // bytes.
        assertArrayEquals(new byte[] {1, 2}, HexCodec.fromHexString("01::02:"));
        // Offset 3 plus length 2 runs past the end of the 4-byte array.
        assertThrows(IndexOutOfBoundsException.class, () -> HexCodec.toHexString(data, 3, 2));
        assertThrows(IndexOutOfBoundsException.class, () -> HexCodec.toHexString(data, -1, 1));
        assertThrows(NumberFormatException.class, () -> HexCodec.fromHexString("0g"));
        // A null separator is refused when the codec is created, not when it is first used.
        assertThrows(NullPointerException.class, () -> new HexCodec(null));
    }
}
