/*
 * Checks ZlibCompression in both directions. One compressor and one decompressor are kept across
 * several packets, and each update's output is readable by java.util.zip.Inflater on its own.
 * Bytes that are not zlib data are refused, and NullCompression only copies its input. As used
 * here, the constructor argument true compresses and false decompresses.
 */
package com.elrorio.inet.ssh.transport.compression.zlib;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.inet.ssh.transport.compression.NullCompression;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.Inflater;

import org.junit.jupiter.api.Test;

class ZlibCompressionTest {

    private static byte[] packet(int n) {
        byte[] b = new byte[4000];
        // Repeating the 9 characters of "payload n" gives data that compresses well and differs
        // per packet.
        for (int i = 0; i < b.length; i++) b[i] = (byte) ("payload " + n).charAt(i % 9);
        return b;
    }

    @Test
    void packetsRoundTripThroughOneCompressorAndOneDecompressor() {
        ZlibCompression out = new ZlibCompression();
        out.init(1);
        ZlibCompression in = new ZlibCompression(false);
        // The same two objects serve all three packets, so each packet must decode with the state
        // the earlier ones left behind.
        for (int n = 0; n < 3; n++) {
            byte[] plain = packet(n);
            byte[] wire = out.update(plain);
            assertTrue(wire.length < plain.length);
            assertArrayEquals(plain, in.update(wire));
        }
    }

    @Test
    void eachPacketIsFlushedAsPlainZlibData() throws Exception {
        ZlibCompression out = new ZlibCompression(true);
        byte[] plain = "SSH_MSG_IGNORE".getBytes(StandardCharsets.US_ASCII);
        // After one update Inflater recovers the whole packet, so the compressor flushed instead
        // of holding data back.
        byte[] wire = out.update(plain);
        Inflater inflater = new Inflater();
        inflater.setInput(wire);
        byte[] back = new byte[plain.length];
        inflater.inflate(back);
        assertArrayEquals(plain, back);
    }

    @Test
    void corruptDataIsRefused() {
        ZlibCompression in = new ZlibCompression(false);
        assertThrows(RuntimeException.class, () -> in.update(new byte[] {1, 2, 3, 4, 5, 6}));
    }

    @Test
    void nullCompressionCopiesTheRange() {
        byte[] b = {1, 2, 3, 4, 5};
        // update(b, 1, 3) copies 3 bytes starting at index 1.
        assertArrayEquals(new byte[] {2, 3, 4}, new NullCompression().update(b, 1, 3));
        assertTrue(Arrays.equals(b, new NullCompression().update(b)));
    }
}
