package com.elrorio.d.stream;

/** A copy of the bytes of one write to a {@link BufferedPipe}, read out in order. */
class Chunk {

    private final byte[] data;
    private int position;

    /** The last argument is unused. */
    Chunk(byte[] buffer, int offset, int length, Object unused) {
        // The bytes are copied, so the writer may reuse its buffer after the write.
        data = new byte[length];
        System.arraycopy(buffer, offset, data, 0, length);
    }

    int read(byte[] buffer, int offset, int length) {
        // Once the chunk is exhausted this returns 0, not -1.
        int count = Math.min(length, data.length - position);
        System.arraycopy(data, position, buffer, offset, count);
        position += count;
        return count;
    }

    boolean isExhausted() {
        return position >= data.length;
    }
}
