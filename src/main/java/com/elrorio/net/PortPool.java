/*
 * Hands out ports from an inclusive range and tracks them in a BitSet. Every getter, setter,
 * allocate and release is synchronized on the instance, so none of them interleave. Changing the
 * range rebuilds the bits, keeping in-use ports that still fall inside the new bounds and dropping
 * the rest.
 */
package com.elrorio.net;

import com.elrorio.util.Preconditions;

import java.util.BitSet;

public class PortPool {

    private static final String[] messages;

    static {
        messages = new String[6];
        messages[0] = xorDecode("");
        messages[1] = xorDecode("");
        messages[2] = xorDecode("");
        messages[3] = xorDecode("");
        messages[4] = xorDecode("");
        messages[5] = xorDecode("");
    }

    /**
     * A set bit i means port rangeStart + i is allocated.
     */
    private BitSet usedBits;
    private int rangeStart;
    private int rangeEnd;

    public static final int MIN_PORT = 1;
    public static final int MAX_PORT = 65535;

    public PortPool(int rangeStart, int rangeEnd) {
        // The literal bounds 1 and 65535 passed here equal MIN_PORT and MAX_PORT.
        Preconditions.checkRange(rangeStart, 1L, 65535L, messages[1]);
        Preconditions.checkRange(rangeEnd, 1L, 65535L, messages[1]);
        Preconditions.checkNotLess(rangeEnd, rangeStart, messages[1]);
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
        usedBits = new BitSet(rangeEnd - rangeStart);
    }

    public PortPool() {
        this(MIN_PORT, MAX_PORT);
    }

    public synchronized int getRangeStart() {
        return rangeStart;
    }

    public synchronized void setRangeStart(int rangeStart) {
        Preconditions.checkRange(rangeStart, 1L, 65535L, messages[0]);
        Preconditions.checkNotLess(rangeEnd, rangeStart, messages[0]);
        // rebuildBits maps old offsets to ports through the current rangeStart, so the field must
        // change after it; assigning first would shift every carried-over port.
        rebuildBits(rangeStart, rangeEnd);
        this.rangeStart = rangeStart;
    }

    public synchronized int getRangeEnd() {
        return rangeEnd;
    }

    public synchronized void setRangeEnd(int rangeEnd) {
        Preconditions.checkRange(rangeEnd, 1L, 65535L, messages[0]);
        Preconditions.checkNotLess(rangeEnd, rangeStart, messages[0]);
        // The unchanged rangeStart keeps old offsets valid, and in-use ports above the new end are
        // dropped.
        rebuildBits(rangeStart, rangeEnd);
        this.rangeEnd = rangeEnd;
    }

    public synchronized void setRange(int rangeStart, int rangeEnd) {
        Preconditions.checkRange(rangeStart, 1L, 65535L, messages[1]);
        Preconditions.checkRange(rangeEnd, 1L, 65535L, messages[1]);
        Preconditions.checkNotLess(rangeEnd, rangeStart, messages[1]);
        // Both fields are assigned only after rebuildBits, which still needs the old rangeStart.
        rebuildBits(rangeStart, rangeEnd);
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
    }

    public synchronized int allocate() throws PortExhaustedException {
        // The lowest free offset is taken, so ports go out lowest first. A range of 1000 to 1002
        // holds three ports, so offsets 0 to 2 are valid and offset 3 means the pool is full.
        int bit = usedBits.nextClearBit(0);
        if (bit != (rangeEnd - rangeStart + 1)) {
            usedBits.set(bit, true);
            return rangeStart + bit;
        }
        throw new PortExhaustedException(messages[5]);
    }

    public synchronized void release(int port) {
        // Clears the bit at the port's offset from rangeStart; releasing a port that is already
        // free changes nothing.
        usedBits.set(port - rangeStart, false);
    }

    @Override
    public String toString() {
        // The BitSet's text lists the offsets in use, not port numbers.
        return messages[3] +
                rangeStart +
                messages[4] +
                rangeEnd +
                messages[2] +
                usedBits +
                '}';
    }

    private void rebuildBits(int newStart, int newEnd) {
        BitSet bitSet = new BitSet(newEnd - newStart);
        // Each set offset is turned into a port with the old rangeStart and re-based on newStart
        // if it lies in the new bounds; port 1005 at offset 5 with old start 1000 becomes offset 3
        // when the new start is 1002.
        for (int i = 0, len = usedBits.size(); i < len; i++) {
            boolean b = usedBits.get(i);
            if (b) {
                int src = i + rangeStart;
                if (src >= newStart && src <= newEnd) {
                    bitSet.set(src - newStart, true);
                }
            }
        }
        this.usedBits = bitSet;
    }

    // Strings are stored XOR-encoded with a five-value rotating key.
    private static String xorDecode(String str) {
        // Each character is XORed with the key at its index modulo 5, so index 5 wraps back to
        // 112, and the result is interned.
        char[] buffer = str.toCharArray();
        for (int i = 0; i < buffer.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 112;
                    break;
                case 1:
                    key = 9;
                    break;
                case 2:
                    key = 41;
                    break;
                case 3:
                    key = 125;
                    break;
                default:
                    key = 31;
            }
            buffer[i] ^= key;
        }
        return new String(buffer).intern();
    }

}
