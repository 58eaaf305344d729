/*
 * Bytes fill a 64-byte block, and each full block is packed into sixteen words, first byte lowest,
 * before the state consumes it. The block is reused, and position marks how much of it holds
 * unprocessed input. pad ends the message with one or two more blocks, depending on the room left.
 */
package com.elrorio.crypto;

/**
 * Collects input into 64-byte blocks for an {@link Md5State}, and pads the
 * last one with the bit length of the message (RFC 1321, 3.1 and 3.2).
 */
class Md5Buffer {

    private final Md5State state;

    private final byte[] block = new byte[Md5State.BLOCK_LENGTH];

    private final int[] words = new int[Md5State.BLOCK_LENGTH / 4];

    private int position;

    /**
     * Counts bytes fed since reset; pad shifts it left by three to get the bit count.
     */
    private long length;

    Md5Buffer(Md5State state) {
        this.state = state;
    }

    /**
     * Resets only the counters; the Md5State is not touched here, and stale block bytes are
     * overwritten before they are read.
     */
    void reset() {
        position = 0;
        length = 0;
    }

    void update(byte b) {
        block[position++] = b;
        length++;
        if (position == Md5State.BLOCK_LENGTH) {
            processBlock();
        }
    }

    void update(byte[] b, int off, int len) {
        while (len > 0) {
            int count = Math.min(len, Md5State.BLOCK_LENGTH - position);
            System.arraycopy(b, off, block, position, count);
            position += count;
            length += count;
            off += count;
            len -= count;
            if (position == Md5State.BLOCK_LENGTH) {
                processBlock();
            }
        }
    }

    /** Appends the 0x80 byte, zeros and the message length in bits, and processes the last blocks. */
    void pad() {
        long bits = length << 3;
        block[position++] = (byte) 0x80;
        // If, after the 0x80 byte, too few bytes remain for the length field, the block is
        // zero-filled and processed, and the length goes into a fresh block.
        if (position > Md5State.BLOCK_LENGTH - Md5State.LENGTH_SIZE) {
            while (position < Md5State.BLOCK_LENGTH) {
                block[position++] = 0;
            }
            processBlock();
        }
        while (position < Md5State.BLOCK_LENGTH - Md5State.LENGTH_SIZE) {
            block[position++] = 0;
        }
        // The length's bytes go least significant first, matching how processBlock packs words.
        for (int i = 0; i < Md5State.LENGTH_SIZE; i++) {
            block[position++] = (byte) (bits >>> (8 * i));
        }
        processBlock();
    }

    private void processBlock() {
        for (int i = 0; i < words.length; i++) {
            // The masks stop negative bytes from sign-extending over the higher bits of the word.
            words[i] = (block[4 * i] & 0xff)
                    | (block[4 * i + 1] & 0xff) << 8
                    | (block[4 * i + 2] & 0xff) << 16
                    | (block[4 * i + 3] & 0xff) << 24;
        }
        state.processBlock(words);
        position = 0;
    }
}
