package com.elrorio.util;

/**
 * Provides conversion between adjacent sequences of hexadecimal digits
 * and binary data words. Each byte is represented by its two-digit
 * hexadecimal equivalent, delimited by the specified separator string.
 *
 */
public final class HexCodec implements Codec {

    /** A colon used as the default delimiter. */
    public static final String DEFAULT_SEPARATOR = ":";

    private final String separator;

    /**
     * Formats the specified byte array using {@link #DEFAULT_SEPARATOR}.
     *
     * @param buffer the byte array
     * @return the hex encoding of the byte array
     */
    public static String toHexString(byte[] buffer) {
        return toHexString(buffer, 0, buffer.length);
    }

    /**
     * Formats the specified byte array using {@link #DEFAULT_SEPARATOR}.
     *
     * @param buffer the byte array
     * @param start the start index of the range to be formatted
     * @param length the number of bytes in the range to be formatted
     * @return the hex encoding of the byte array range
     */
    public static String toHexString(byte[] buffer, int start, int length) {
        return toHexString(buffer, start, length, DEFAULT_SEPARATOR);
    }

    /**
     * Formats the specified byte array using the specified separator.
     *
     * @param buffer the byte array
     * @param separator the separator string
     * @return the hex encoding of the byte array
     */
    public static String toHexString(byte[] buffer, String separator) {
        return toHexString(buffer, 0, buffer.length, separator);
    }

    /**
     * Formats the specified byte array using the specified separator.
     *
     * @param buffer the byte array
     * @param start the start index of the range to be formatted
     * @param length the number of bytes in the range to be formatted
     * @param separator the separator string
     * @return the hex encoding of the byte array range
     */
    public static String toHexString(byte[] buffer, int start, int length, String separator) {
        return new HexCodec(separator).format(buffer, start, length);
    }

    /**
     * Parses a string as a hex encoding of bytes using {@link #DEFAULT_SEPARATOR}.
     *
     * @param s the string
     * @return the parsed data
     */
    public static byte[] fromHexString(String s) {
        return fromHexString(s, DEFAULT_SEPARATOR);
    }

    /**
     * Parses a string as a hex encoding of bytes using the specified separator.
     *
     * @param s the string
     * @param separator the unique delimiter
     * @return the parsed data
     */
    public static byte[] fromHexString(String s, String separator) {
        return new HexCodec(separator).parse(s);
    }

    /**
     * Creates a new coder using the specified separator.
     *
     * @param separator the separator string
     */
    public HexCodec(String separator) {
        Preconditions.checkNotNull(separator);
        this.separator = separator;
    }

    /**
     * Creates a new coder using {@link #DEFAULT_SEPARATOR}.
     *
     */
    public HexCodec() {
        this(DEFAULT_SEPARATOR);
    }

    public String format(byte[] buffer) {
        return format(buffer, 0, buffer.length);
    }

    public String format(byte[] buffer, int start, int length) {
        Preconditions.checkRange(buffer, start, length);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            if (i > 0) sb.append(separator);
            if ((buffer[start + i] & 0xff) <= 0x0f) sb.append('0');
            sb.append(Integer.toHexString(buffer[start + i] & 0xff));
        }
        return sb.toString();
    }

    public byte[] parse(String s) {
        Preconditions.checkNotNull(s);
        if (separator.length() == 0) return parseUnseparated(s);

        String[] tokens = ProviderCheck.split(s, separator, false);
        byte[] buffer = new byte[tokens.length];
        for (int i = 0; i < tokens.length; i++) {
            buffer[i] = (byte) Integer.parseInt(tokens[i], 16);
        }

        return buffer;
    }

    private byte[] parseUnseparated(String s) {
        byte[] buffer = new byte[s.length() / 2];

        int i = 0;
        int j = 0;
        while (i < s.length()) {
            int k = i;
            int l = k + 2;
            if (l > s.length()) l = s.length();

            buffer[j++] = (byte) Integer.parseInt(s.substring(k, l), 16);
            i += 2;
        }
        return buffer;
    }

}
