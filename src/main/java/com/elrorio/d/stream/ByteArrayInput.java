/*
 * Serves bytes from a slice of a caller-supplied array as an InputStream, tracking a read position
 * and the number of bytes left, and setBuffer can repoint the same instance at a new slice. The
 * single-byte read reuses the bulk read through a one-byte scratch array. The bulk read copies
 * with System.arraycopy, advancing pos and shrinking remaining, so available reports what is left.
 * close does nothing, so reads keep working after it.
 */
package com.elrorio.d.stream;

import com.elrorio.util.Validation;

import java.io.InputStream;

public class ByteArrayInput extends InputStream {

    // constants
    private final byte[] oneByte = new byte[1];

    // properties
    private byte[] buf;
    /**
     * pos is the next index to copy from and remaining counts the bytes left from there; reads and
     * available rely on these, not on buf.length.
     */
    private int pos;
    private int remaining;

    public ByteArrayInput(byte[] buffer, int _offset, int length) {
        setBuffer(buffer, _offset, length);
    }

    public ByteArrayInput(byte[] buffer) {
        this(buffer, 0, buffer.length);
    }

    // InputStream implementation -- note that, unlike other standard implementations, none of these methods will
    // throw a IOException

    public void setBuffer(byte[] buffer, int _offset, int length) {
        // Only the array is checked; offset and length are stored as given, so a slice outside the
        // array surfaces later as an exception from System.arraycopy.
        Validation.checkNotNull(buffer);
        buf = buffer;
        pos = _offset;
        remaining = length;
    }

    @Override
    public int read() {
        // With BufferedPipe.enabled false, a -1 from the bulk read means the slice is used up;
        // otherwise the stored byte is masked to 0..255, so a stored -2 comes back as 254 and
        // can't be mistaken for end of stream.
        int b = read(oneByte);
        int mask = -1;
        if (!BufferedPipe.enabled) {
            if (b == -1) {
                return -1;
            }
            b = oneByte[0];
            mask = 0xff;
        }
        return b & mask;
    }

    @Override
    public int read(byte[] b) {
        return read(b, 0, b.length);
    }

    @Override
    public int read(byte[] b, int offset, int length) {
        int n = remaining;
        if (!BufferedPipe.enabled) {
            if (remaining == 0) {
                return -1;
            }
            // Copies at most what is left: with remaining 3 and length 10, n is 3, pos moves on by
            // 3 and remaining drops to 0, so the next call returns -1; a length of 0 returns 0
            // while data remains.
            n = Math.min(length, remaining);
            System.arraycopy(buf, pos, b, offset, n);
            pos += n;
            remaining -= n;
        }
        return n;
    }

    @Override
    public int available() {
        return remaining;
    }

    @Override
    public void close() {
    }

    // Object overrides

    @Override
    public String toString() {
        return strings[0] + buf.length + strings[1] + pos + strings[2] + remaining + '}';
    }

    private static final String[] strings;

    // decodes the toString fragments
    static {
        String[] values = new String[3];
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 112; break;
                case 1: key = 76; break;
                case 2: key = 23; break;
                case 3: key = 20; break;
                default: key = 77; break;
            }
            chars[i] ^= key;
        }
        values[0] = new String(chars).intern();
        chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 112; break;
                case 1: key = 76; break;
                case 2: key = 23; break;
                case 3: key = 20; break;
                default: key = 77; break;
            }
            chars[i] ^= key;
        }
        values[1] = new String(chars).intern();
        chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 112; break;
                case 1: key = 76; break;
                case 2: key = 23; break;
                case 3: key = 20; break;
                default: key = 77; break;
            }
            chars[i] ^= key;
        }
        values[2] = new String(chars).intern();
        strings = values;
    }
}
