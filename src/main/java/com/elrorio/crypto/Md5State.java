/*
 * Holds the four 32-bit MD5 chaining words and runs the MD5 compression function on one block of
 * sixteen ints at a time. processBlock mixes a block into working copies of the words through four
 * rounds of sixteen steps, each round built on one auxiliary bit function, then adds the result
 * back onto the stored words. The words start at the standard MD5 initial values, set by the
 * constructor and again by reset, and are read back through the getters after the last block.
 */
package com.elrorio.crypto;

import com.elrorio.inet.tunnel.core.config.ConfigFlags;

public class Md5State {
    /**
     * A block is 64 bytes, matching the sixteen int words that processBlock reads.
     */
    public static final int BLOCK_LENGTH = 64;

    public static final int DIGEST_LENGTH = 16;

    public static final int LENGTH_SIZE = 8;

    private static final int INIT_A = 0x67452301;

    private static final int INIT_B = 0xefcdab89;

    private static final int INIT_C = 0x98badcfe;

    private static final int INIT_D = 0x10325476;

    /**
     * Arithmetic on the chaining words wraps modulo 2^32 through int overflow, which MD5 depends
     * on.
     */
    private int stateA;

    private int stateB;

    private int stateC;

    private int stateD;

    // Masked text constants
    private static final int[] STRING_KEY = {60, 110, 94, 127, 96};

    private static final String[] STRINGS = {unmask(""), unmask(""), unmask(""), unmask("")};

    private static String unmask(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ STRING_KEY[i % STRING_KEY.length]);
        }
        return new String(chars).intern();
    }

    public Md5State() {
        initState();
    }

    /**
     * Restores the initial words so the next processBlock starts a fresh message.
     */
    public void reset() {
        initState();
    }

    /**
     * Precondition: blockWords holds at least 16 ints already formed from the block; fewer throw
     * ArrayIndexOutOfBoundsException. Working copies aa to dd change during the rounds, so the
     * stored words stay intact until the final additions.
     */
    public void processBlock(int[] blockWords) {
        int aa = stateA;
        int bb = stateB;
        int cc = stateC;
        int dd = stateD;
        // Round 1 uses funcF with words in order 0 to 15 and shifts 7, 12, 17, 22 repeating; the
        // written register cycles a, d, c, b, so each step's output becomes the next step's b
        // input.
        aa = stepF(aa, bb, cc, dd, blockWords[0], 7, 0xd76aa478);
        dd = stepF(dd, aa, bb, cc, blockWords[1], 12, 0xe8c7b756);
        cc = stepF(cc, dd, aa, bb, blockWords[2], 17, 0x242070db);
        bb = stepF(bb, cc, dd, aa, blockWords[3], 22, 0xc1bdceee);
        aa = stepF(aa, bb, cc, dd, blockWords[4], 7, 0xf57c0faf);
        dd = stepF(dd, aa, bb, cc, blockWords[5], 12, 0x4787c62a);
        cc = stepF(cc, dd, aa, bb, blockWords[6], 17, 0xa8304613);
        bb = stepF(bb, cc, dd, aa, blockWords[7], 22, 0xfd469501);
        aa = stepF(aa, bb, cc, dd, blockWords[8], 7, 0x698098d8);
        dd = stepF(dd, aa, bb, cc, blockWords[9], 12, 0x8b44f7af);
        cc = stepF(cc, dd, aa, bb, blockWords[10], 17, 0xffff5bb1);
        bb = stepF(bb, cc, dd, aa, blockWords[11], 22, 0x895cd7be);
        aa = stepF(aa, bb, cc, dd, blockWords[12], 7, 0x6b901122);
        dd = stepF(dd, aa, bb, cc, blockWords[13], 12, 0xfd987193);
        cc = stepF(cc, dd, aa, bb, blockWords[14], 17, 0xa679438e);
        bb = stepF(bb, cc, dd, aa, blockWords[15], 22, 0x49b40821);
        // Round 2 uses funcG with word index (1 + 5i) mod 16 for step i, giving 1, 6, 11, 0, 5 and
        // so on, and shifts 5, 9, 14, 20.
        aa = stepG(aa, bb, cc, dd, blockWords[1], 5, 0xf61e2562);
        dd = stepG(dd, aa, bb, cc, blockWords[6], 9, 0xc040b340);
        cc = stepG(cc, dd, aa, bb, blockWords[11], 14, 0x265e5a51);
        bb = stepG(bb, cc, dd, aa, blockWords[0], 20, 0xe9b6c7aa);
        aa = stepG(aa, bb, cc, dd, blockWords[5], 5, 0xd62f105d);
        dd = stepG(dd, aa, bb, cc, blockWords[10], 9, 0x02441453);
        cc = stepG(cc, dd, aa, bb, blockWords[15], 14, 0xd8a1e681);
        bb = stepG(bb, cc, dd, aa, blockWords[4], 20, 0xe7d3fbc8);
        aa = stepG(aa, bb, cc, dd, blockWords[9], 5, 0x21e1cde6);
        dd = stepG(dd, aa, bb, cc, blockWords[14], 9, 0xc33707d6);
        cc = stepG(cc, dd, aa, bb, blockWords[3], 14, 0xf4d50d87);
        bb = stepG(bb, cc, dd, aa, blockWords[8], 20, 0x455a14ed);
        aa = stepG(aa, bb, cc, dd, blockWords[13], 5, 0xa9e3e905);
        dd = stepG(dd, aa, bb, cc, blockWords[2], 9, 0xfcefa3f8);
        cc = stepG(cc, dd, aa, bb, blockWords[7], 14, 0x676f02d9);
        bb = stepG(bb, cc, dd, aa, blockWords[12], 20, 0x8d2a4c8a);
        // Round 3 uses funcH with word index (5 + 3i) mod 16, giving 5, 8, 11, 14, 1 and so on,
        // and shifts 4, 11, 16, 23.
        aa = stepH(aa, bb, cc, dd, blockWords[5], 4, 0xfffa3942);
        dd = stepH(dd, aa, bb, cc, blockWords[8], 11, 0x8771f681);
        cc = stepH(cc, dd, aa, bb, blockWords[11], 16, 0x6d9d6122);
        bb = stepH(bb, cc, dd, aa, blockWords[14], 23, 0xfde5380c);
        aa = stepH(aa, bb, cc, dd, blockWords[1], 4, 0xa4beea44);
        dd = stepH(dd, aa, bb, cc, blockWords[4], 11, 0x4bdecfa9);
        cc = stepH(cc, dd, aa, bb, blockWords[7], 16, 0xf6bb4b60);
        bb = stepH(bb, cc, dd, aa, blockWords[10], 23, 0xbebfbc70);
        aa = stepH(aa, bb, cc, dd, blockWords[13], 4, 0x289b7ec6);
        dd = stepH(dd, aa, bb, cc, blockWords[0], 11, 0xeaa127fa);
        cc = stepH(cc, dd, aa, bb, blockWords[3], 16, 0xd4ef3085);
        bb = stepH(bb, cc, dd, aa, blockWords[6], 23, 0x04881d05);
        aa = stepH(aa, bb, cc, dd, blockWords[9], 4, 0xd9d4d039);
        dd = stepH(dd, aa, bb, cc, blockWords[12], 11, 0xe6db99e5);
        cc = stepH(cc, dd, aa, bb, blockWords[15], 16, 0x1fa27cf8);
        bb = stepH(bb, cc, dd, aa, blockWords[2], 23, 0xc4ac5665);
        // Round 4 uses funcI with word index 7i mod 16, giving 0, 7, 14, 5, 12 and so on, and
        // shifts 6, 10, 15, 21; each of the 64 steps adds its own constant t.
        aa = stepI(aa, bb, cc, dd, blockWords[0], 6, 0xf4292244);
        dd = stepI(dd, aa, bb, cc, blockWords[7], 10, 0x432aff97);
        cc = stepI(cc, dd, aa, bb, blockWords[14], 15, 0xab9423a7);
        bb = stepI(bb, cc, dd, aa, blockWords[5], 21, 0xfc93a039);
        aa = stepI(aa, bb, cc, dd, blockWords[12], 6, 0x655b59c3);
        dd = stepI(dd, aa, bb, cc, blockWords[3], 10, 0x8f0ccc92);
        cc = stepI(cc, dd, aa, bb, blockWords[10], 15, 0xffeff47d);
        bb = stepI(bb, cc, dd, aa, blockWords[1], 21, 0x85845dd1);
        aa = stepI(aa, bb, cc, dd, blockWords[8], 6, 0x6fa87e4f);
        dd = stepI(dd, aa, bb, cc, blockWords[15], 10, 0xfe2ce6e0);
        cc = stepI(cc, dd, aa, bb, blockWords[6], 15, 0xa3014314);
        bb = stepI(bb, cc, dd, aa, blockWords[13], 21, 0x4e0811a1);
        aa = stepI(aa, bb, cc, dd, blockWords[4], 6, 0xf7537e82);
        dd = stepI(dd, aa, bb, cc, blockWords[11], 10, 0xbd3af235);
        cc = stepI(cc, dd, aa, bb, blockWords[2], 15, 0x2ad7d2bb);
        bb = stepI(bb, cc, dd, aa, blockWords[9], 21, 0xeb86d391);
        // The block result is added onto the words held before the block, wrapping mod 2^32, so
        // each block builds on every earlier one.
        stateA += aa;
        stateB += bb;
        stateC += cc;
        stateD += dd;
        if (Md5Digest.flag != 0) {
            ConfigFlags.count++;
        }
    }

    public int getStateA() {
        return stateA;
    }

    public int getStateB() {
        return stateB;
    }

    public int getStateC() {
        return stateC;
    }

    public int getStateD() {
        return stateD;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(STRINGS[0]);
        sb.append(stateA);
        sb.append(STRINGS[3]);
        sb.append(stateB);
        sb.append(STRINGS[1]);
        sb.append(stateC);
        sb.append(STRINGS[2]);
        sb.append(stateD);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Shared by the constructor and reset so both start from identical words.
     */
    private void initState() {
        this.stateA = INIT_A;
        this.stateB = INIT_B;
        this.stateC = INIT_C;
        this.stateD = INIT_D;
    }

    /**
     * Bitwise choice: where b has a 1 the bit comes from c, otherwise from d; e.g. b=0xF0, c=0xAA,
     * d=0x55 gives 0xA0 | 0x05 = 0xA5.
     */
    private int funcF(int b, int c, int d) {
        return ((b & c) | (~b & d));
    }

    /**
     * The same choice steered by d: set bits of d take b, clear bits take c.
     */
    private int funcG(int b, int c, int d) {
        return ((b & d) | (c & ~d));
    }

    /**
     * Parity: a result bit is 1 when an odd number of the three inputs have it set.
     */
    private int funcH(int b, int c, int d) {
        return (b ^ c ^ d);
    }

    /**
     * With b=0 and d=0, ~d is all ones, so the result is ~c.
     */
    private int funcI(int b, int c, int d) {
        return (c ^ (b | ~d));
    }

    /**
     * Each step returns b + rotateLeft(a + f(b, c, d) + m + t, s); the four step methods differ
     * only in which function f they call.
     */
    private int stepF(int a, int b, int c, int d, int m, int s, int t) {
        a += funcF(b, c, d) + m + t;
        a = Bits.rotateLeft(a, s) + b;
        return a;
    }

    private int stepG(int a, int b, int c, int d, int m, int s, int t) {
        a += funcG(b, c, d) + m + t;
        a = Bits.rotateLeft(a, s) + b;
        return a;
    }

    private int stepH(int a, int b, int c, int d, int m, int s, int t) {
        a += funcH(b, c, d) + m + t;
        a = Bits.rotateLeft(a, s) + b;
        return a;
    }

    private int stepI(int a, int b, int c, int d, int m, int s, int t) {
        a += funcI(b, c, d) + m + t;
        a = Bits.rotateLeft(a, s) + b;
        return a;
    }
}
