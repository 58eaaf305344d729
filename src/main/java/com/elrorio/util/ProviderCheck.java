package com.elrorio.util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/** String helpers: presence tests, charset conversions and splitting. */
public class ProviderCheck {

    /**
     * Protected so that StringChecks and TextUtil can extend it.
     */
    protected ProviderCheck() {
    }

    /** True when {@code s} is neither null nor empty. */
    public static boolean isNotEmpty(String s) {
        // Only null and "" count as empty; " " is not empty.
        return s != null && s.length() > 0;
    }

    public static boolean isAvailable(String s) {
        return isNotEmpty(s);
    }

    public static boolean isSpecified(String s) {
        return isNotEmpty(s);
    }

    public static boolean hasText(String s) {
        return isNotEmpty(s);
    }

    public static byte[] toBytes(String s, String charset) {
        try {
            // An unknown charset name turns the checked UnsupportedEncodingException into an
            // unchecked IllegalArgumentException. A null s throws NullPointerException.
            return s.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static String decode(byte[] bytes, int offset, int length, String charset) {
        try {
            // An offset or length outside bytes makes the String constructor throw
            // IndexOutOfBoundsException.
            return new String(bytes, offset, length, charset);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Splits {@code s} at any of the characters of {@code separators}; empty
     * tokens are dropped, and the separators themselves are tokens too when
     * {@code returnSeparators} is set.
     */
    public static String[] split(String s, String separators, boolean returnSeparators) {
        // Each character of separators is a separator on its own. Example: "a,,b;c" with ",;"
        // gives [a, b, c]. With returnSeparators it gives [a, ",", ",", b, ";", c]. An empty s
        // gives an empty array.
        StringTokenizer tokenizer = new StringTokenizer(s, separators, returnSeparators);
        List<String> tokens = new ArrayList<String>();
        while (tokenizer.hasMoreTokens()) {
            tokens.add(tokenizer.nextToken());
        }
        return tokens.toArray(new String[tokens.size()]);
    }
}
