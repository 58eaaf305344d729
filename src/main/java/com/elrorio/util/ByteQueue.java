/*
 * First-in-first-out byte queue: writes append at writePos, reads consume from readPos, and
 * available is the gap between them. All reading and writing methods except the array-only
 * overloads are synchronized on the queue. Space already read is reclaimed only when a write does
 * not fit, because growth then copies the unread bytes to the front of a new array.
 */
package com.elrorio.util;

public class ByteQueue {

    private static final int NO_VALUE = -1;
    private static final int DEFAULT_CAPACITY = 10;
    private byte[] buffer;
    private int readPos;
    private int writePos;

    public ByteQueue(byte[] bytes) {
        Preconditions.checkNotNull(bytes);
        // Clones the input so later changes by the caller cannot affect the queued bytes, and
        // marks all of them as unread.
        buffer = bytes.clone();
        writePos = buffer.length;
    }

    public ByteQueue(int initialCapacity) {
        buffer = new byte[initialCapacity];
    }

    public ByteQueue() {
        this(DEFAULT_CAPACITY);
    }

    public synchronized int available() {
        return writePos - readPos;
    }

    public synchronized void write(int b) {
        ensureCapacity(1);
        buffer[writePos++] = (byte) (b & 0xFF);
    }

    public synchronized void write(byte[] array, int offset, int length) {
        Preconditions.checkRange(array, offset, length);
        ensureCapacity(length);
        System.arraycopy(array, offset, buffer, writePos, length);
        writePos += length;
    }

    public void write(byte[] array) {
        write(array, 0, array.length);
    }

    /**
     * Returns -1 when empty; otherwise the next byte as a value from 0 to 255.
     */
    public synchronized int read() {
        if (available() == 0) {
            return NO_VALUE;
        }
        return (buffer[readPos++] & 0xFF);
    }

    /**
     * Returns -1 when empty; otherwise copies up to length bytes and returns how many were copied.
     */
    public synchronized int read(byte[] b, int offset, int length) {
        Preconditions.checkRange(b, offset, length);
        if (available() == 0) {
            return NO_VALUE;
        }
        int readSize = available() > length ? length : available();
        System.arraycopy(buffer, readPos, b, offset, readSize);
        readPos += readSize;
        return readSize;
    }

    public int read(byte[] b) {
        return read(b, 0, b.length);
    }

    /**
     * Returns at once if the tail has room. Otherwise it doubles from the current length (or 10
     * when the length is zero) until the unread bytes plus writeSize fit. For example, capacity 10
     * with readPos 6, writePos 10 and 5 bytes to write needs 9, so a new 10-byte array is used
     * with readPos 0 and writePos 4.
     */
    private void ensureCapacity(int writeSize) {
        if ((buffer.length - writePos) >= writeSize) {
            return;
        }

        int requiredCapacity = available() + writeSize;
        int newCapacity = buffer.length > 0 ? buffer.length : DEFAULT_CAPACITY;
        while (newCapacity < requiredCapacity) {
            newCapacity <<= 1;
        }

        byte[] newBuffer = new byte[newCapacity];
        System.arraycopy(buffer, readPos, newBuffer, 0, available());
        int size = available();
        buffer = newBuffer;
        readPos = 0;
        writePos = size;
    }
}
