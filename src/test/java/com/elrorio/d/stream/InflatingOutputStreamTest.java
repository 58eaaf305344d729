/*
 * Tests InflatingOutputStream, which inflates zlib data written to it into its sink: output from
 * writes in pieces, double close, refusal after close, bad data and a preset dictionary.
 */
package com.elrorio.d.stream;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;

import org.junit.jupiter.api.Test;

class InflatingOutputStreamTest {

    private static byte[] deflate(byte[] data, byte[] dictionary) {
        Deflater deflater = new Deflater();
        if (dictionary != null) {
            deflater.setDictionary(dictionary);
        }
        deflater.setInput(data);
        deflater.finish();
        // Assumes one deflate call fits the whole output in 64 bytes more than the input; copyOf
        // trims to the n bytes produced.
        byte[] buffer = new byte[data.length + 64];
        int n = deflater.deflate(buffer);
        deflater.end();
        return Arrays.copyOf(buffer, n);
    }

    @Test
    void inflatesWhatIsWrittenInPieces() throws IOException {
        byte[] plain = new byte[5000];
        for (int i = 0; i < plain.length; i++) {
            // Values cycle with period 251, giving repetitive but non-constant data.
            plain[i] = (byte) (i * 31 % 251);
        }
        byte[] packed = deflate(plain, null);
        ByteArrayOutputStream sink = new ByteArrayOutputStream();
        InflatingOutputStream out = new InflatingOutputStream(sink);
        // The first byte alone, then the rest, goes through both write forms and splits the
        // two-byte zlib header.
        out.write(packed[0]);
        out.write(packed, 1, packed.length - 1);
        out.close();
        // A second close must be a no-op.
        out.close();
        assertArrayEquals(plain, sink.toByteArray());
    }

    @Test
    void refusesWritesAfterClose() throws IOException {
        InflatingOutputStream out = new InflatingOutputStream(new ByteArrayOutputStream());
        out.close();
        assertThrows(IOException.class, () -> out.write(new byte[4], 0, 4));
        assertThrows(IOException.class, out::flush);
    }

    @Test
    void failsOnBadDataAndOnAPresetDictionary() {
        InflatingOutputStream garbage = new InflatingOutputStream(new ByteArrayOutputStream());
        RuntimeException e = assertThrows(RuntimeException.class, () -> garbage.write(new byte[] {1, 2, 3, 4, 5, 6}));
        // These six bytes don't start a valid zlib stream; the stream reports it unchecked, with
        // the DataFormatException as cause.
        assertInstanceOf(DataFormatException.class, e.getCause());

        byte[] packed = deflate("text".getBytes(), "dictionary".getBytes());
        InflatingOutputStream out = new InflatingOutputStream(new ByteArrayOutputStream());
        // Data deflated with a preset dictionary needs that dictionary to inflate, which this
        // stream reports as an IOException.
        assertThrows(IOException.class, () -> out.write(packed));
    }
}
