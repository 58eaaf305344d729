package com.elrorio.inet.transfer;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * One numbered block of a transfer, filled from pieces that may come in any order and more than once.
 * The received parts are kept as ranges of offsets, merged as they join.
 */
public class Block {

    private final int id;
    private final byte[] data;
    // received parts as start, end pairs (end exclusive), sorted and not touching
    private int[] ranges = new int[0];

    public Block(int id, int size) {
        this.id = id;
        this.data = new byte[size];
    }

    public int getId() {
        return id;
    }

    public int getSize() {
        return data.length;
    }

    /**
     * Stores a piece at the offset.
     *
     * @return whether the piece brought bytes not held before; false also for a piece outside the block
     */
    public synchronized boolean write(int offset, byte[] piece) {
        int end = offset + piece.length;
        // A piece that lies wholly inside one received range is a duplicate and is dropped. A
        // piece that overlaps only partly is copied again in full, and its range is merged in.
        if (offset < 0 || end > data.length || piece.length == 0 || covers(offset, end)) {
            return false;
        }
        System.arraycopy(piece, 0, data, offset, piece.length);
        merge(offset, end);
        return true;
    }

    public synchronized boolean isComplete() {
        // A block of size 0 counts as complete from the start. Otherwise it is complete once a
        // single range runs from 0 to the size.
        return data.length == 0 || ranges.length == 2 && ranges[0] == 0 && ranges[1] == data.length;
    }

    /** @return the received parts as start, end pairs (end exclusive) */
    public synchronized int[] getRanges() {
        // A copy, so callers cannot change the block's own ranges.
        return ranges.clone();
    }

    public void writeTo(OutputStream out) throws IOException {
        // Writes the whole buffer, including parts not yet received.
        out.write(data, 0, data.length);
    }

    private boolean covers(int start, int end) {
        for (int i = 0; i < ranges.length; i += 2) {
            if (ranges[i] <= start && end <= ranges[i + 1]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ranges that touch or overlap are joined, because both comparisons are strict. Example:
     * ranges [0,10, 20,30] merged with 10..20 give [0,30].
     */
    private void merge(int start, int end) {
        // The result has at most one pair more than before.
        int[] merged = new int[ranges.length + 2];
        int count = 0;
        boolean placed = false;
        for (int i = 0; i < ranges.length; i += 2) {
            if (ranges[i + 1] < start) {
                merged[count++] = ranges[i];
                merged[count++] = ranges[i + 1];
            } else if (ranges[i] > end) {
                // The new range goes in front of the first range lying wholly past it, which keeps
                // the pairs sorted.
                if (!placed) {
                    merged[count++] = start;
                    merged[count++] = end;
                    placed = true;
                }
                merged[count++] = ranges[i];
                merged[count++] = ranges[i + 1];
            } else {
                start = Math.min(start, ranges[i]);
                end = Math.max(end, ranges[i + 1]);
            }
        }
        if (!placed) {
            merged[count++] = start;
            merged[count++] = end;
        }
        ranges = Arrays.copyOf(merged, count);
    }
}
