/*
 * Collects written bytes in a growable array, where count marks how many leading bytes are real
 * data. The write methods and setCount pass through ensureCapacity, which swaps buf for a larger
 * array when needed, so a caller-supplied array stops being the backing store once growth happens.
 * Content can be read in place through getBuffer and getCount, copied out, sent to another stream,
 * decoded as text, or trimmed from the front with dropFirst. reset only zeroes count and keeps the
 * array for reuse.
 */
package com.elrorio.d.stream;

import com.elrorio.util.ArrayUtils;
import com.elrorio.util.Validation;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class ByteArrayOutput extends OutputStream {

    // constants
    public static final int DEFAULT_CAPACITY = 128;

    // properties
    private byte[] buf;
    /**
     * Number of valid bytes at the front of buf; indexes from count up to buf.length are spare
     * capacity.
     */
    private int count;

    public ByteArrayOutput(byte[] buffer, int initialDataSize) {
        Validation.checkNotNull(buffer);
        buf = buffer;
        // The initial data size must lie between 0 and the array length, and the bytes before it
        // are treated as content already written.
        Validation.checkRange(initialDataSize, 0L, buffer.length, strings[2]);
        count = initialDataSize;
    }

    public ByteArrayOutput(byte[] buffer) {
        this(buffer, 0);
    }

    public ByteArrayOutput(int size) {
        this(new byte[size]);
    }

    public ByteArrayOutput() {
        this(DEFAULT_CAPACITY);
    }

    public void setBuffer(byte[] buffer, int initialDataSize) {
        buf = buffer;
        count = initialDataSize;
    }

    // OutputStream implementation -- note that, unlike other standard implementations, none of these methods will
    // throw a IOException

    @Override
    public void write(int b) {
        int newCount = count + 1;
        // Capacity is secured before the store, so buf[count] is in range.
        ensureCapacity(newCount);
        buf[count] = (byte) b;
        count = newCount;
    }

    @Override
    public void write(byte[] b, int offset, int length) {
        int newCount = count + length;
        ensureCapacity(newCount);
        System.arraycopy(b, offset, buf, count, length);
        count = newCount;
    }

    @Override
    public void close() {

    }

    // other methods

    public byte[] getBuffer() {
        return buf;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        // Raising count exposes whatever bytes already sit past the old count, which are zeros in
        // a freshly grown region; lowering it truncates without clearing.
        Validation.checkAtLeast(count, 0L, strings[2]);
        ensureCapacity(count);
        this.count = count;
    }

    /**
     * With BufferedPipe.enabled false, removes the first length bytes by shifting the rest down:
     * with count 10 and length 4, bytes 4..9 move to 0..5 and count becomes 6; dropping 0 returns
     * at once, and dropping everything just resets.
     */
    public void dropFirst(int length) {
        boolean enabled = BufferedPipe.enabled;
        int newLength = length;
        if (!enabled) {
            if (newLength == 0) {
                return;
            }
            newLength = count - length;
        }
        if (!enabled) {
            if (newLength == 0) {
                reset();
                return;
            }
            ArrayUtils.copyRange(buf, length, buf, 0, newLength);
        }
        count = newLength;
    }

    public void reset() {
        count = 0;
    }

    public void writeTo(OutputStream out) throws IOException {
        out.write(buf, 0, count);
    }

    public byte[] toByteArray() {
        return ArrayUtils.copyOfRange(buf, 0, count);
    }

    public boolean isEmpty() {
        return count == 0;
    }

    /**
     * Decodes only the first count bytes, and an unknown charset name raises
     * UnsupportedEncodingException from the String constructor.
     */
    public String decode(String charsetName) throws UnsupportedEncodingException {
        return new String(buf, 0, count, charsetName);
    }

    // Object overrides

    @Override
    public String toString() {
        return strings[1] + buf.length + strings[0] + count + '}';
    }

    // helper methods

    private void ensureCapacity(int minCapacity) {
        // With BufferedPipe.enabled false, returns when minCapacity already fits; otherwise the
        // new size is the larger of double the current length and minCapacity, so length 128
        // needing 129 grows to 256, needing 300 grows to 300, and an empty array grows straight to
        // minCapacity.
        int grownCapacity = minCapacity;
        int otherCapacity = buf.length;
        if (!BufferedPipe.enabled) {
            if (grownCapacity <= otherCapacity) {
                return;
            }
            grownCapacity = buf.length * 2;
            otherCapacity = minCapacity;
        }
        int newCapacity = Math.max(grownCapacity, otherCapacity);
        // Only the first count bytes are carried over, which is why callers grow the buffer before
        // updating count.
        buf = ArrayUtils.copyRange(buf, 0, new byte[newCapacity], 0, count);
    }

    private static final String[] strings;

    // decodes the toString and validation fragments
    static {
        String[] values = new String[3];
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 96; break;
                case 1: key = 72; break;
                case 2: key = 116; break;
                case 3: key = 111; break;
                default: key = 106; break;
            }
            chars[i] ^= key;
        }
        values[0] = new String(chars).intern();
        chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 96; break;
                case 1: key = 72; break;
                case 2: key = 116; break;
                case 3: key = 111; break;
                default: key = 106; break;
            }
            chars[i] ^= key;
        }
        values[1] = new String(chars).intern();
        chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 96; break;
                case 1: key = 72; break;
                case 2: key = 116; break;
                case 3: key = 111; break;
                default: key = 106; break;
            }
            chars[i] ^= key;
        }
        values[2] = new String(chars).intern();
        strings = values;
    }
}
