/*
 * Encrypts text with an RSA-style key by turning each char into its decimal code, cutting the
 * joined digits into chunks of three times blockSize digits and raising each chunk to the key's
 * exponent modulo its modulus. decode runs the same modular power on each separator-delimited
 * token and reads the result back three digits per char, so it restores text only when given the
 * key whose exponent inverts the one used to encode. blockSize is the only mutable state.
 */
package com.elrorio.crypto;

import com.elrorio.util.Checks;

import java.math.BigInteger;
import java.util.StringTokenizer;

public class ModularCodec {

    public static final int DEFAULT_BLOCK_SIZE = 16;

    /**
     * A chunk is three times this many digits long, so the default of 16 cuts chunks of 48 digits.
     */
    private int blockSize;

    // Masked text constants
    private static final int[] STRING_KEY = {32, 117, 116, 73, 99};

    private static final String[] STRINGS = {unmask(""), unmask(""), unmask("")};

    private static String unmask(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ STRING_KEY[i % STRING_KEY.length]);
        }
        return new String(chars).intern();
    }

    public static ModularCodec createDefault() {
        return new ModularCodec(DEFAULT_BLOCK_SIZE);
    }

    public ModularCodec(int blockSize) {
        Checks.atLeast(blockSize, 0L, STRINGS[2]);
        this.blockSize = blockSize;
    }

    public ModularCodec() {
        this(DEFAULT_BLOCK_SIZE);
    }

    public int getBlockSize() {
        return blockSize;
    }

    public void setBlockSize(int blockSize) {
        // Repeats the constructor's check so a later change cannot skip it.
        Checks.atLeast(blockSize, 0L, STRINGS[2]);
        this.blockSize = blockSize;
    }

    public String encode(String str, RsaKey key) {
        StringBuffer buffer = new StringBuffer();
        StringBuffer tmp = new StringBuffer();
        String output;
        for (int i = 0; i < str.length(); i++) {
            // charAt yields a char, widened to int, so Integer.toString gives its decimal code,
            // e.g. 'A' becomes "65".
            output = Integer.toString(str.charAt(i));
            if (output.length() < 3)
                tmp.append("");
            tmp.append(output);
        }
        output = tmp.toString();
        String str1 = "";
        // The bound is one more than the count of full chunks, covering a trailing partial one;
        // e.g. 100 digits with blockSize 16 give chunks [0,48), [48,96) and [96,100).
        for (int i = 0; i < output.length() / (3 * blockSize) + 1; i++) {
            int begin = i * (3 * blockSize);
            int end = (i + 1) * (3 * blockSize);
            if (end > output.length())
                end = output.length();
            // When the digit count is an exact multiple, the extra pass has begin equal to end and
            // stops here rather than parsing an empty string, which BigInteger rejects with
            // NumberFormatException.
            if (begin == end)
                break;
            str1 = output.substring(begin, end);
            BigInteger value = new BigInteger(str1);
            BigInteger bigInteger = encryptBlock(value, key);
            // The separator follows every block, the last one included, and decode splits on the
            // same STRINGS[1].
            buffer.append(bigInteger.toString()).append(STRINGS[1]);
        }
        return buffer.toString();
    }

    public String decode(String str, RsaKey key) {
        StringBuffer buffer = new StringBuffer();
        // StringTokenizer yields no empty tokens, so the trailing separator left by encode adds no
        // extra block.
        StringTokenizer t = new StringTokenizer(str, STRINGS[1]);
        String decodedStr;
        while (t.hasMoreTokens()) {
            String str1 = t.nextToken();
            // The same modular power as encode; only the key supplied differs between the two
            // directions.
            decodedStr = encryptBlock(new BigInteger(str1), key).toString();
            int _3 = 3;
            if (decodedStr.length() % _3 != 0)
                decodedStr = "" + decodedStr;

            // Each group of three digits is parsed back to one char code, e.g. "101108" gives 101
            // then 108, that is 'e' and 'l'.
            for (int i = 0; i < decodedStr.length() / _3; i++) {
                int begin = i * _3;
                int end = (i + 1) * _3;
                if (end > decodedStr.length())
                    end = decodedStr.length();
                buffer.append((char) Integer.parseInt(decodedStr.substring(begin, end)));
            }
        }
        return buffer.toString();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(STRINGS[0]);
        sb.append(blockSize);
        sb.append('}');
        return sb.toString();
    }


    private BigInteger encryptBlock(BigInteger blockValue, RsaKey key) {
        // Both directions go through here with the key's exponent and modulus.
        return modPow(blockValue, key.getExponent(), key.getModulus());
    }

    // Square-and-multiply; remainder keeps the sign of a negative base
    private BigInteger modPow(BigInteger base, BigInteger exponent, BigInteger modulus) {
        BigInteger result = BigInteger.ONE;
        BigInteger power = new BigInteger(base.toString());
        int bitLength = exponent.bitLength();
        // Exponent bits are scanned from the lowest upward while power holds base^(2^i) mod
        // modulus; e.g. exponent 5 (binary 101) multiplies in base^1 and base^4. A zero exponent
        // has bitLength 0, so ONE is returned unchanged.
        for (int i = 0; i < bitLength; i++) {
            if (exponent.testBit(i))
                result = result.multiply(power).remainder(modulus);
            power = power.multiply(power).remainder(modulus);
        }
        return result;
    }
}
