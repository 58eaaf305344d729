/*
 * Static helpers that read exact byte counts and text lines from an InputStream; the byte readers
 * turn an early end of stream into EOFException. The line readers catch that EOFException
 * themselves and return whatever text they gathered, or null if they gathered none.
 */
package com.elrorio.inet.ssh.util;

import com.elrorio.util.Preconditions;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class ReadUtil {

    public static int read(InputStream stream) throws IOException {
        Preconditions.checkNotNull(stream);
        int i = stream.read();
        if (i == -1) throw new EOFException();
        return i;
    }
    
    /**
     * Loops because a single read may return fewer bytes than requested; for len 10, reads of 6
     * and then 4 bytes fill b[offs] through b[offs+9].
     */
    public static void read(byte[] b, int offs, int len, InputStream stream) throws IOException {
        Preconditions.checkNotNull(stream);
        int count = 0;
        while (count < len) {
            int n = stream.read(b, offs + count, len - count);
            if (n < 0) throw new EOFException();
            else count+= n;
        }
    }

    public static void read(byte[] b, InputStream stream) throws IOException {
        read(b, 0, b.length, stream);
    }

    public static byte[] read(int len, InputStream stream) throws IOException {
        Preconditions.checkNotNull(stream);
        byte[] b = new byte[len];
        read(b, stream);
        return b;
    }

    public static String readLine(InputStream stream, String terminator) throws IOException {
        Preconditions.checkNotNull(stream);
        Preconditions.checkNotNull((Object) terminator);
        int index;
        StringBuffer buffer = new StringBuffer();
        try {
            do {
                // Each byte becomes one char with a value from 0 to 255, with no multi-byte
                // decoding.
                buffer.append((char)(read(stream) & 0xFF));
                // Searches the whole buffer after each byte, so a terminator several bytes long is
                // found as soon as its last byte arrives.
                index = buffer.toString().indexOf(terminator);
                if (index == 0) {
                    // a terminator before any content is skipped
                    buffer.delete(index, buffer.length());
                    continue;
                }
                if (index > 0) {
                    // Strips the terminator from the returned text; for example, "ab\r\n" read
                    // with terminator "\r\n" yields "ab".
                    buffer.delete(index, buffer.length());
                    break;
                }
            }
            while (true);
        }
        catch (EOFException e) { }

        return (buffer.length() > 0) ? buffer.toString() : null;
    }

    public static String readLine(InputStream stream) throws IOException {
        Preconditions.checkNotNull(stream);
        StringBuffer buffer = new StringBuffer();
        try {
            do {
                char ch = (char)(read(stream) & 0xFF);
                // Carriage returns are dropped wherever they appear, not only before a newline,
                // and empty lines are skipped.
                if (ch == '\r') continue;
                if (ch == '\n') {
                    if (buffer.length() == 0) continue;
                    break;
                }
                buffer.append(ch);
            }
            while (true);
        }
        catch (EOFException e) { }
        
        return (buffer.length() > 0) ? buffer.toString() : null;
    }

    protected ReadUtil() { }
    
}
