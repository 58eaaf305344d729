/*
 * Growable byte buffer that collects bytes, byte arrays, strings and chars and keeps count as the
 * number of valid bytes at the front of buffer. Each append goes through append(byte[], int, int),
 * which grows the array before copying. Searching, slicing, text conversion and equality all look
 * at only the first count bytes, except subArray, which reads buffer directly.
 */
package com.elrorio.util;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Arrays;

public class ByteArrayBuilder {

    /**
     * Default starting capacity when no size is given.
     */
    private static final int DEFAULT_SIZE = 8096;
    private byte[] buffer;
    private int count;

    public ByteArrayBuilder() {
        this(DEFAULT_SIZE);
    }

    public ByteArrayBuilder(int size) {
        buffer = new byte[size];
        count = 0;
    }

    /**
     * Adopts the given array as the backing buffer without copying, so any later change to the
     * caller's array also shows in this builder.
     */
    public ByteArrayBuilder(byte[] data) {
        buffer = data;
        count += buffer.length;
    }

    public void append(ByteArrayBuilder bab) {
        append(bab.toByteArray());
    }

    /**
     * Null data is ignored. Otherwise capacity is ensured first so that the byte-by-byte copy
     * cannot index past the buffer.
     */
    public void append(byte[] data, int offset, int length) {
        if (data != null) {
            ensureCapacity(count + length);

            for (int i = 0; i < length; i++)
                buffer[count++] = data[offset + i];
        }
    }

    public void append(byte[] data) {
        if (data != null) append(data, 0, data.length);
    }

    public void append(byte b) {
        append(new byte[]{b}, 0, 1);
    }

    /**
     * A null string adds nothing, and a null encoding falls back to the platform default charset.
     */
    public void append(String data, String encoding) throws UnsupportedEncodingException {
        if (data == null) ;
        else if (encoding != null) append(data.getBytes(encoding));
        else append(data.getBytes(Charset.defaultCharset()));
    }

    public void append(char[] ary) {
        for (int i = 0; i < ary.length; i++) {
            append(ary[i]);
        }
    }

    /**
     * Keeps only the low 8 bits of the char, so non-Latin-1 characters lose information.
     */
    public void append(char c){
        append((byte) c);
    }

    /**
     * Grows to 110% of the requested capacity, truncated by the compound assignment. For example,
     * needing 8097 bytes allocates 8906. Only the first count bytes are carried over.
     */
    private void ensureCapacity(int capacity) {
        if (capacity > buffer.length) {
            capacity *= 1.1;
            byte[] newCapacityBuffer = new byte[capacity];

            System.arraycopy(buffer, 0, newCapacityBuffer, 0, count);

            buffer = newCapacityBuffer;

        }
    }

    public byte[] toByteArray() {
        byte[] result = new byte[count];

        System.arraycopy(buffer, 0, result, 0, count);

        return result;
    }

    @Override
    public String toString() {
        return new String(buffer, 0, count, Charset.defaultCharset());
    }

    public String toString2(String encoding) throws UnsupportedEncodingException {
        return new String(buffer, 0, count, encoding);
    }

    public int size() {
        return count;
    }

    /**
     * Copies buffer positions start to end into a new builder. Any exception from a negative size
     * or bad bounds gives a new empty builder with the default capacity instead.
     */
    public ByteArrayBuilder subArray(int start, int end) {
        try {
            int size = end - start;

            byte[] arr = new byte[size];

            System.arraycopy(buffer, start, arr, 0, size);

            return new ByteArrayBuilder(arr);
        } catch (Exception e) {
            return new ByteArrayBuilder();
        }
    }

    public ByteArrayBuilder subArray(int start) {
        return subArray(start, count);
    }

    public int indexOf(byte b, int start) {
        return indexOf(new byte[]{b}, start);
    }

    public int indexOf(byte b) {
        return indexOf(b, 0);
    }

    /**
     * Naive search for ary from start that returns the index of the first full match, or -1. On a
     * mismatch after a partial match it backs up i so that matching restarts one position after
     * where the partial match began. In "aab" the pattern "ab" first matches 'a' at 0, fails at 1,
     * restarts at 1 and is found at index 1.
     */
    public synchronized int indexOf(byte[] ary, int start) {
        int foundIndex = -1;
        int found = 0;
        int b;

        for (int i = start; i < count; i++) {
            b = buffer[i];

            if (ary[found] == b) {
                if (++found == ary.length)
                    foundIndex = (i - ary.length) + 1;
            } else {
                if (found != 0) {
                    // restart matching one position after the failed partial match
                    i -= found;
                    found = 0;
                    continue;
                }
                if (ary[found] == b) {
                    if (++found == ary.length)
                        foundIndex = (i - ary.length) + 1;
                }
            }
            if (foundIndex != -1) {
                break;
            }
        }
        return foundIndex;
    }

    public int indexOf(byte[] ary) {
        return indexOf(ary, 0);
    }

    public int indexOf(String str, String encoding, int start) throws UnsupportedEncodingException {
        return indexOf(str.getBytes(encoding), start);
    }

    /**
     * With wholeArray true it looks for data as one contiguous sequence; otherwise it returns true
     * if any single byte of data appears anywhere.
     */
    public boolean contains(byte[] data, boolean wholeArray) {
        if (wholeArray) {
            return (indexOf(data) != -1);
        }

        for (int i = 0; i < data.length; i++) {
            if (indexOf(data[i]) != -1) {
                return true;
            }
        }

        return false;
    }

    public boolean contains(byte[] data) {
        return contains(data, false);
    }

    public int indexOf(String data, String encoding) throws UnsupportedEncodingException {
        return indexOf(data, encoding, 0);
    }

    /**
     * Decodes the whole content with the given encoding, then compares the text, so the result
     * depends on the charset.
     */
    public boolean startsWith2(String str, String encoding) throws UnsupportedEncodingException {
        return toString2(encoding).startsWith(str);
    }

    public boolean endsWith2(String str, String encoding) throws UnsupportedEncodingException {
        return toString2(encoding).endsWith(str);
    }

    public boolean matchesText(String str, String encoding) throws UnsupportedEncodingException {
        return toString2(encoding).equals(str);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (obj == null || getClass() != obj.getClass())
            return false;

        ByteArrayBuilder that = (ByteArrayBuilder) obj;

        // Compares only the valid bytes, so spare capacity in either buffer does not affect
        // equality.
        return Arrays.equals(buffer, 0, count, that.buffer, 0, that.count);

    }

    @Override
    public int hashCode() {
        // Hashes the same valid bytes that equals compares, which keeps the two consistent.
        int res = Arrays.hashCode(toByteArray());
        res = 31 * res + count;
        return res;
    }
}
