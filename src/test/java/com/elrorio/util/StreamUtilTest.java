/*
 * Tests byte and character stream helpers: reading up to a terminator with or without keeping it,
 * reading an exact byte count, growable byte buffers, and uploading a file over HTTP. Test text is
 * turned into bytes with ISO-8859-1, so each char becomes exactly one byte. Several tests read
 * more than once from one stream, so each read must leave the stream just past what it used.
 */
package com.elrorio.util;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StreamUtilTest {

    private static final byte[] CRLF = {'\r', '\n'};

    /**
     * ISO-8859-1 maps every char from 0 to 255 to a single byte, so "\r" and "\n" give exact
     * terminator bytes.
     */
    private static InputStream in(String s) {
        return new ByteArrayInputStream(s.getBytes(ISO_8859_1));
    }

    private static String str(byte[] b) {
        // A null result stays null, so end of stream can still be told apart from empty content.
        return b == null ? null : new String(b, ISO_8859_1);
    }

    @Test
    void readUntilReadsLineByLine() throws IOException {
        InputStream in = in("one\r\ntwo\r\nlast");
        assertEquals("one", str(StreamUtil.readUntil(in, CRLF, false)));
        // With true the terminator is kept in the result.
        assertEquals("two\r\n", str(StreamUtil.readUntil(in, CRLF, true)));
        assertEquals("last", str(StreamUtil.readUntil(in, CRLF, false)));
        // Once the stream is drained, readUntil returns null rather than an empty array.
        assertNull(StreamUtil.readUntil(in, CRLF, false));

        // a byte that breaks a partial match may itself begin the terminator
        in = in("a\r\r\nb");
        // Trace: the first "\r" starts a match, the second breaks it but starts a new one, and
        // "\n" completes it, so the result is "a\r" and the stream stops before "b".
        assertEquals("a\r", str(StreamUtil.readUntil(in, CRLF, false)));
        assertEquals("b", str(StreamUtil.readUntil(in, CRLF, false)));
        StringBuffer sb = new StringBuffer();
        // The Reader form appends to sb and returns the count of chars appended, here 2, without
        // the terminator.
        assertEquals(2, StreamUtil.readUntil(new StringReader("a\r\r\nb"), sb, "\r\n", false));
        assertEquals("a\r", sb.toString());
    }

    @Test
    void readUntilAtEndOfStreamLimitAndLongLines() throws IOException {
        // a stream that ends inside a partial terminator keeps what it read, and no more
        assertEquals("ab\r", str(StreamUtil.readUntil(in("ab\r"), CRLF, false)));
        StringBuffer sb = new StringBuffer();
        // No full terminator is found, so all 3 chars are kept and counted.
        assertEquals(3, StreamUtil.readUntil(new StringReader("ab\r"), sb, "\r\n", false));
        assertEquals("ab\r", sb.toString());

        InputStream in = in("abcdef\n");
        ByteBuffer2 buf = new ByteBuffer2(1);
        // The limit 3 stops the read after "abc", before '\n' is reached, so the next call still
        // gets "def".
        assertEquals(3, StreamUtil.readUntil(in, buf, new byte[] {'\n'}, false, 3));
        assertEquals("abc", str(buf.toByteArray()));
        assertEquals("def", str(StreamUtil.readUntil(in, new byte[] {'\n'}, false)));

        String longLine = "x".repeat(200);           // past the 64-byte starting buffer
        assertEquals(longLine, str(StreamUtil.readUntil(in(longLine + "\r\n"), CRLF, false)));
    }

    @Test
    void readFullyWaitsForShortReadsAndFailsAtEndOfStream() throws IOException {
        InputStream trickle = new FilterInputStream(in("abcd")) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                // At most one byte comes back per call, so readFully must keep reading until the
                // array is full.
                return super.read(b, off, Math.min(len, 1));
            }
        };
        assertEquals("abcd", str(StreamUtil.readFully(new byte[4], trickle)));
        // Only 3 bytes for a 4-byte array gives EOFException, not a partly filled array.
        assertThrows(EOFException.class, () -> StreamUtil.readFully(new byte[4], in("abc")));
        assertThrows(EOFException.class, () -> StreamUtil.readByte(in("")));
        // Byte -1 comes back as 255, so a real byte never looks like the -1 end-of-stream value.
        assertEquals(0xff, StreamUtil.readByte(new ByteArrayInputStream(new byte[] {-1})));
    }

    @Test
    void byteBufferGrowsMatchesEndsAndTruncates() throws IOException {
        ByteBuffer2 buf = new ByteBuffer2(0);
        for (int i = 0; i < 100; i++) {
            buf.append((byte) i);
        }
        assertEquals(100, buf.size());
        assertEquals(99, buf.get(99));
        assertTrue(buf.startsWith(new byte[] {0, 1}));
        assertTrue(buf.endsWith(new byte[] {98, 99}));
        assertFalse(buf.endsWith(new byte[] {97, 99}));
        // An empty buffer with spare capacity matches nothing, so matching uses the size, not the
        // capacity.
        assertFalse(new ByteBuffer2(8).endsWith(new byte[] {0}));
        assertFalse(new ByteBuffer2(8).startsWith(new byte[] {0}));
        buf.truncate(2);
        buf.append(new byte[] {7});
        assertArrayEquals(new byte[] {0, 1, 7}, buf.toByteArray());
        // 200 zero bytes are appended after the 3 kept bytes, giving 203 with index 2 unchanged.
        StreamUtil.readAppend(buf, 200, new ByteArrayInputStream(new byte[200]));
        assertEquals(203, buf.length());
        assertEquals(7, buf.get(2));
        ByteBuffer2 middle = new ByteBuffer2(3);
        middle.append(new byte[] {0, 1, 7});
        middle.insert(1, new byte[] {5, 6}, 0, 2); // the bytes after the place move on, none is lost
        assertArrayEquals(new byte[] {0, 5, 6, 1, 7}, middle.toByteArray());
        buf.clear(); // the bytes kept past the content are not searched
        assertEquals(List.of(-1, -1), List.of(buf.indexOf((byte) 7), buf.lastIndexOf((byte) 7)));
        ByteArrayBuilder small = new ByteArrayBuilder(2), large = new ByteArrayBuilder(64);
        small.append(new byte[] {1, 2});
        large.append(new byte[] {1, 2}); // the same content in a larger buffer
        // Equality and hash code depend only on the content, not on the buffer size.
        assertEquals(List.of(small, small.hashCode()), List.of(large, large.hashCode()));
    }

    @Test
    void copiesAFileToAnHttpAddress(@TempDir Path dir) throws IOException {
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        // Port 0 lets the system pick a free port, which is read back for the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/up", exchange -> {
            exchange.getRequestBody().transferTo(received);
            // A length of -1 sends the 201 reply with no body.
            exchange.sendResponseHeaders(201, -1);
            exchange.close();
        });
        server.start();
        try {
            File file = Files.write(dir.resolve("f.txt"), "file text".getBytes(ISO_8859_1)).toFile();
            // The return value is the number of bytes sent: 9 for "file text".
            assertEquals(9, StreamUtil.copyFileToUrl(file, new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/up")));
            assertEquals("file text", received.toString(ISO_8859_1));
        } finally {
            server.stop(0);
        }
    }
}
