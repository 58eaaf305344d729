/*
 * Converts binary data to and from Base64 text through static methods, and the instance methods
 * pass the Codec calls straight to them. Encoding packs each three input bytes into a 24-bit block
 * and emits four characters from an alphabet that is built when the class loads, adding CRLF after
 * a set number of characters. Decoding maps characters back to 6-bit values through the codes
 * table and emits a byte each time eight bits have built up. The error-message strings and the
 * alphabet are made by xorString during class initialisation, so they are ready before any method
 * runs.
 */
package com.elrorio.util;

import java.util.Arrays;

/**
 * Base64 encode/decode static methods.
 */
@Marker
public class Base64Format implements Codec {
    
    /**
     * Messages used by encode and decode: index 0 goes to the line-length check, and indexes 1 and
     * 2 build the size-mismatch message.
     */
    private static final String[] strings;

    static {
        String lineLengthMessage = Base64Format.xorString(Base64Format.xorChars(""));
        String sizeMessagePrefix = Base64Format.xorString(Base64Format.xorChars(""));
        String sizeMessageInfix = Base64Format.xorString(Base64Format.xorChars(""));
        strings = new String[]{lineLengthMessage, sizeMessagePrefix, sizeMessageInfix};
    }

    private static char[] alphabet = xorString(xorChars("")).toCharArray();
    /**
     * Reverse lookup from a character value (0 to 255) to its 6-bit value, where -1 marks a
     * character that decode skips.
     */
    private static byte[] codes = new byte[256];

    static {
        Arrays.fill(codes, (byte) -1);
        for (int i = 'A'; i <= 'Z'; i++) codes[i] = (byte) (i - 'A');
        for (int i = 'a'; i <= 'z'; i++) codes[i] = (byte) (26 + i - 'a');
        for (int i = '0'; i <= '9'; i++) codes[i] = (byte) (52 + i - '0');
        codes['+'] = 62;
        codes['/'] = 63;
    }

    /**
     * Emits one group of four characters for every three bytes and starts a new CRLF line whenever
     * the running character count equals positions exactly, so with 72 a break follows every 18
     * groups.
     */
    private static char[] encode(byte[] data, int positions) {
        Preconditions.checkArgs(positions, 0L, strings[0]);
        // Sized for the worst case of six chars per three bytes (four output chars plus a possible
        // CRLF); the unused tail is cut off below.
        char[] encodedData = new char[(data.length + 2) / 3 * 6];
        int s = 0, d = 0, i = 0;
        while (i < data.length) {
            boolean hasSecondByte;
            boolean hasThirdByte;
            // Each byte is masked with 0xff so that sign extension cannot set high bits in the
            // block. Bytes that are missing at the end stay zero after the shifts.
            int block = (data[i++] & 0xff) << 8;

            hasSecondByte=false;
            hasThirdByte=false;

            if (i < data.length) {
                block |= (data[i++] & 0xff);
                hasSecondByte=true;

            }

            block <<= 8;
            if (i < data.length) {
                block |= (data[i++] & 0xff);
                hasThirdByte=true;
            }
            

            // Missing bytes take the alphabet entry at index 64. For the single byte 0x4D the
            // block is 0x4D0000, so the output is indexes 19, 16, 64, 64.
            encodedData[d + 3] = alphabet[hasThirdByte ? (block & 0x3f) : 64];
            block >>= 6;
            encodedData[d + 2] = alphabet[hasSecondByte ? (block & 0x3f) : 64];
            block >>= 6;
            encodedData[d + 1] = alphabet[block & 0x3f];
            block >>= 6;
            encodedData[d + 0] = alphabet[block & 0x3f];
            d += 4;
            if ((s += 4) == positions) {
                encodedData[d++] = '\r';
                encodedData[d++] = '\n';
                s = 0;
            }
        }
        // Trims the array to the number of characters actually written, because the allocation
        // above always over-reserves.
        if (d != encodedData.length) {
            char[] resizedData = new char[d];
            System.arraycopy(encodedData, 0, resizedData, 0, d);
            encodedData = resizedData;
        }
        return encodedData;
    }

    private static byte[] decode(char[] encodedData) {
        // Counts only characters with a non-negative code. Values above 255 and unmapped
        // characters (padding included) are ignored, so line breaks do not affect the size.
        int mod = encodedData.length;
        for (int i = 0; i < encodedData.length; i++)
            if ((encodedData[i] > 255) || (codes[encodedData[i]] < 0)) mod--;

        // Every four data characters give three bytes, and a leftover of 3 or 2 characters gives 2
        // or 1 bytes. For example, "TQ==" has two data characters, so size is 1.
        int size = mod / 4 * 3;
        if (mod % 4 == 3) size += 2;
        if (mod % 4 == 2) size++;

        byte[] data = new byte[size];
        int width = 0, x = 0, d = 0;
        for (int i = 0; i < encodedData.length; i++) {
            int num = (encodedData[i] > 255) ? -1 : codes[encodedData[i]];
            out:
            {
                if (num < 0) break out;
                // Shifts six new bits into the accumulator. Once at least eight are pending, the
                // top eight are taken as a byte and x drops back below eight, so only the low bits
                // of width matter.
                width = (width << 6) | num;
                x += 6;
                if (x >= 8) data[d++] = (byte) (width >> (x -= 8) & 0xff);
            }
        }

        // Throws when the number of bytes emitted differs from the size computed in the counting
        // pass.
        if (d != data.length)
            throw new RuntimeException(strings[1] + d + strings[2] + data.length + "");
        return data;
    }

    /**
     * Gets the encoded representation of the given binary data, wrapped to a
     * given number of columns.
     */
    public static String formatData(byte[] data, int columns) {
        return new String(encode(data, columns));
    }

    /** Gets Base64 representation of given binary data. */
    public static String formatData(byte[] data) {
        // Uses a line length of 72 characters, which gives a CRLF after every 54 input bytes.
        return formatData(data, 72);
    }

    /** Gets Base64 representation of given range of bytes. */
    public static String formatData(byte[] data, int offset, int length) {
        // Copies only the checked range into its own array so that encode can read it from index
        // 0.
        Preconditions.checkRange(data, offset, length);
        byte[] subArray = new byte[length];
        System.arraycopy(data, offset, subArray, 0, subArray.length);
        return new String(encode(subArray, 72));
    }

    /** Parses Base64 string into raw data. */
    public static byte[] parseData(String encodedData) {
        Preconditions.checkNotNull((Object) encodedData);
        return decode(encodedData.toCharArray());
    }

    @Override
    public String format(byte[] data) {
        return Base64Format.formatData(data);
    }

    @Override
    public String format(byte[] data, int offset, int length) {
        return Base64Format.formatData(data, offset, length);
    }

    @Override
    public byte[] parse(String in) {
        return Base64Format.parseData(in);
    }

    /**
     * Flips the first character with 106 only for arrays shorter than two; longer arrays come back
     * unchanged.
     */
    private static char[] xorChars(String value){
        char[] chars = value.toCharArray();
        if (chars.length < 2){
            chars[0] = (char) (chars[0] ^ 106);
        }
        return chars;
    }

    /**
     * Xors each character with a key chosen by its position modulo 5 (60, 83, 2, 19, 106 for
     * remainders 0 to 4) and interns the result.
     */
    private static String xorString(char[] chars){
        int l = chars.length;
        int key;
        int i=0;
        while (i<l){
            switch (i % 5) {
                case 0:
                    key = 60;
                    break;
                case 3:
                    key = 19;
                    break;
                case 2:
                    key = 2;
                    break;
                case 1:
                    key = 83;
                    break;
                default:
                    key = 106;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
}
}
