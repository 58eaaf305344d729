/*
 * Holds blocks not yet handed on, keyed by id, and defines a window from the next expected id up
 * to capacity ids ahead. One lock guards the map and the next expected id, so the receiving and
 * writing threads can both query and drain it. drainReady advances the next expected id only past
 * complete blocks and only while the target queue has room, so blocks leave in id order.
 */
package com.elrorio.inet.transfer;

import com.elrorio.util.Check;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SequenceBuffer {

    /**
     * Width of the window; with 0, isWithinWindow is false for every id.
     */
    private final int capacity;
    private final Map<Integer, Block> blocks;
    private final Lock lock;
    /**
     * Id of the next block to hand on; it starts at 0 and only drainReady advances it, one step
     * per block moved.
     */
    private int nextIndex;

    private static final String CAPACITY_MESSAGE = decode("");

    // Strings are stored masked with a repeating five-value XOR key.
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 116;
                    break;
                case 1:
                    mask = 8;
                    break;
                case 2:
                    mask = 120;
                    break;
                case 3:
                    mask = 86;
                    break;
                default:
                    mask = 89;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    public SequenceBuffer(int capacity) {
        Check.atLeast(capacity, 0L, CAPACITY_MESSAGE);
        this.capacity = capacity;
        this.blocks = new HashMap<>();
        this.lock = new ReentrantLock();
    }

    public boolean isEmpty() {
        lock.lock();
        try {
            return blocks.isEmpty();
        } finally {
            lock.unlock();
        }
    }

    public Block get(int blockId) {
        lock.lock();
        try {
            return blocks.get(blockId);
        } finally {
            lock.unlock();
        }
    }

    public void put(Block block) {
        lock.lock();
        try {
            // Replaces any block already stored under the same id; no window check is made here,
            // so callers test isWithinWindow first.
            blocks.put(block.getId(), block);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns true if blockId lies before the next expected block, i.e. it was already passed on.
     */
    public boolean isBeyond(int blockId) {
        lock.lock();
        try {
            return nextIndex > blockId;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns true if blockId is within the allowed buffer window.
     */
    public boolean isWithinWindow(int blockId) {
        lock.lock();
        try {
            // Example: with nextIndex 3 and capacity 4, ids 3 to 6 are inside and 7 is not.
            return blockId >= nextIndex && blockId < nextIndex + capacity;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Drains all sequential complete blocks into the given queue.
     *
     * @param target    Queue to write blocks into.
     */
    public void drainReady(BlockingQueue<Block> target) {
        lock.lock();
        try {
            while (true) {
                // get takes the same lock again, which works because ReentrantLock allows the
                // holding thread to re-enter.
                Block block = get(nextIndex);
                if (block == null || !block.isComplete()) return;
                // Checked before removal, so a full queue leaves the block stored under nextIndex
                // and a later call resumes from it.
                if (target.remainingCapacity() <= 0) return;

                blocks.remove(nextIndex);
                nextIndex++;
                // Example: nextIndex 2 with complete blocks 2 and 3 and an incomplete 4 queues 2
                // then 3 and leaves nextIndex at 4.
                target.add(block);
            }
        } finally {
            lock.unlock();
        }
    }
}
