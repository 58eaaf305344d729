/*
 * Checks the SSH data types of RFC 4251: byte, uint32, uint64, string and mpint. Values written
 * one after another must read back in order with nothing left over, and the encodings must match
 * the RFC's examples. Short input, a string length too large for an int, and an unknown charset
 * name must each fail with IOException. bytes and in take int literals so that values such as 0xff
 * need no casts.
 */
package com.elrorio.inet.ssh.types;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

import static org.junit.jupiter.api.Assertions.*;

class SshTypesTest {

    private static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // The cast keeps the low 8 bits, so 0xb7 becomes the byte -73.
            result[i] = (byte) values[i];
        }
        return result;
    }

    private static InputStream in(int... values) {
        return new ByteArrayInputStream(bytes(values));
    }

    @Test
    void valuesRoundTripInOneStream() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        SshByte.writeIntTo(0xfe, out);
        SshUint32.writeLongTo(0xfffffffeL, out);
        SshUint64.writeLongTo(0x0102030405060708L, out);
        SshString.writeValue("testing", "UTF-8", out);
        SshString.writeValue(new byte[] { 0, -1 }, out);
        SshMpint.writeBigIntegerTo(new BigInteger("9a378f9b2e332a7", 16), out);

        InputStream in = new ByteArrayInputStream(out.toByteArray());
        assertEquals(0xfe, SshByte.readIntFrom(in));
        assertEquals(0xfffffffeL, SshUint32.readLongFrom(in));
        assertEquals(0x0102030405060708L, SshUint64.readLongFrom(in));
        assertEquals("testing", SshString.readValue(in, "UTF-8"));
        assertArrayEquals(new byte[] { 0, -1 }, SshString.readValue(in));
        assertEquals(new BigInteger("9a378f9b2e332a7", 16), SshMpint.readBigIntegerFrom(in));
        // -1 shows that the reads consumed every byte written.
        assertEquals(-1, in.read());
    }

    @Test
    void encodingsAreThoseOfRfc4251() throws IOException {
        // RFC 4251 section 5: "testing", uint32 and the mpint examples
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        SshString.writeValue("testing", "US-ASCII", out);
        assertArrayEquals(bytes(0, 0, 0, 7, 't', 'e', 's', 't', 'i', 'n', 'g'), out.toByteArray());

        out.reset();
        SshUint32.writeIntTo(0x29b7f4aa, out);
        assertArrayEquals(bytes(0x29, 0xb7, 0xf4, 0xaa), out.toByteArray());

        // Each row pairs a value with its encoding: a four-byte length, then minimal two's
        // complement bytes. A leading 0x00 keeps a set top bit from reading as negative, as for
        // 0x80, and zero has an empty body.
        Object[][] mpints = {
            { BigInteger.ZERO, bytes(0, 0, 0, 0) },
            { new BigInteger("9a378f9b2e332a7", 16),
              bytes(0, 0, 0, 8, 0x09, 0xa3, 0x78, 0xf9, 0xb2, 0xe3, 0x32, 0xa7) },
            { BigInteger.valueOf(0x80), bytes(0, 0, 0, 2, 0x00, 0x80) },
            { BigInteger.valueOf(-0x1234), bytes(0, 0, 0, 2, 0xed, 0xcc) },
            { BigInteger.valueOf(-0xdeadbeefL), bytes(0, 0, 0, 5, 0xff, 0x21, 0x52, 0x41, 0x11) },
        };
        for (Object[] mpint : mpints) {
            out.reset();
            SshMpint.writeBigIntegerTo((BigInteger) mpint[0], out);
            assertArrayEquals((byte[]) mpint[1], out.toByteArray(), mpint[0].toString());
            // Reading the expected bytes must give back the same value.
            assertEquals(mpint[0], SshMpint.readBigIntegerFrom(new ByteArrayInputStream((byte[]) mpint[1])));
        }
    }

    @Test
    void uint32ReadAsIntWrapsAboveTwoToThe31() throws IOException {
        // 0xfffffffe is above Integer.MAX_VALUE, so readIntFrom gives its two's complement int,
        // -2, while readLongFrom keeps it positive.
        assertEquals(-2, SshUint32.readIntFrom(in(0xff, 0xff, 0xff, 0xfe)));
        assertEquals(0xfffffffeL, SshUint32.readLongFrom(in(0xff, 0xff, 0xff, 0xfe)));
    }

    @Test
    void truncatedInputFails() {
        assertThrows(EOFException.class, () -> SshByte.readIntFrom(in()));
        // Three of the four bytes a uint32 needs.
        assertThrows(EOFException.class, () -> SshUint32.readLongFrom(in(0, 0, 1)));
        assertThrows(EOFException.class, () -> SshUint64.readLongFrom(in(0, 0, 0, 0, 0, 0, 1)));
        // The length says 3 but only two bytes follow.
        assertThrows(EOFException.class, () -> SshString.readValue(in(0, 0, 0, 3, 'a', 'b')));
        // The length says 2 but only one byte follows.
        assertThrows(EOFException.class, () -> SshMpint.readBigIntegerFrom(in(0, 0, 0, 2, 0x7f)));
    }

    @Test
    void stringLengthBeyondTwoToThe31IsRefused() {
        // Length 0x80000000 has the top bit set and does not fit an int; it is refused as a plain
        // IOException, not as running out of input.
        IOException e = assertThrows(IOException.class,
            () -> SshString.readValue(in(0x80, 0, 0, 0, 'a')));
        assertFalse(e instanceof EOFException);
    }

    @Test
    void unknownCharsetFails() {
        // An empty charset name fails as IOException on both read and write.
        assertThrows(IOException.class, () -> SshString.readValue(in(0, 0, 0, 1, 'a'), ""));
        assertThrows(IOException.class,
            () -> SshString.writeValue("a", "", new ByteArrayOutputStream()));
    }
}
