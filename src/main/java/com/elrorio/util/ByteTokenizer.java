package com.elrorio.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Splits bytes at delimiters, giving each piece as a {@link ByteArrayBuilder}.
 * With {@code wholeArray} the delimiter is the whole byte sequence, otherwise any
 * one of its bytes; with {@code returnDelims} each delimiter is a token of its own.
 * Empty pieces between delimiters are returned; nothing is returned past the end.
 */
public class ByteTokenizer implements Enumeration {
    private final byte[] data;
    private final byte[] delims;
    private final boolean wholeArray;
    private final boolean returnDelims;
    private int position;

    public ByteTokenizer(ByteArrayBuilder data, byte[] delims) {
        this(data, delims, false, false);
    }

    public ByteTokenizer(ByteArrayBuilder data, byte[] delims, boolean wholeArray) {
        this(data, delims, wholeArray, false);
    }

    public ByteTokenizer(ByteArrayBuilder data, byte[] delims, boolean wholeArray, boolean returnDelims) {
        // Read once here, and every token is cut from this array.
        this.data = data.toByteArray();
        this.delims = delims;
        this.wholeArray = wholeArray;
        this.returnDelims = returnDelims;
    }

    // length of the delimiter at index i, or 0
    private int delimiterAt(int i) {
        if (wholeArray) {
            // An empty delimiter never matches, so the rest of the data becomes one token.
            if (delims.length == 0 || i + delims.length > data.length) {
                return 0;
            }
            for (int j = 0; j < delims.length; j++) {
                if (data[i + j] != delims[j]) {
                    return 0;
                }
            }
            return delims.length;
        }
        // A match on any single byte of delims; an empty delims matches nothing.
        for (int j = 0; j < delims.length; j++) {
            if (data[i] == delims[j]) {
                return 1;
            }
        }
        return 0;
    }

    public boolean hasMoreElements() {
        // A delimiter at the very end leaves no empty token after it: "a,b," gives "a" and "b",
        // while "a,,b" gives "a", "", "b".
        return position < data.length;
    }

    public Object nextElement() {
        return nextToken();
    }

    public ByteArrayBuilder nextToken() {
        if (position >= data.length) {
            throw new NoSuchElementException();
        }
        int start = position;
        int length = delimiterAt(start);
        // With returnDelims, a delimiter here is a token of its own; otherwise the loop below
        // stops at once and an empty token results.
        if (returnDelims && length > 0) {
            position += length;
            return slice(start, position);
        }
        int i = start;
        // The assignment keeps the found delimiter's length for the position update below.
        while (i < data.length && (length = delimiterAt(i)) == 0) {
            i++;
        }
        // Steps over the delimiter unless it is to come back as the next token. With returnDelims,
        // "a,b" gives "a", ",", "b". At the end, i equals data.length.
        position = (i < data.length && !returnDelims) ? i + length : i;
        return slice(start, i);
    }

    private ByteArrayBuilder slice(int start, int end) {
        ByteArrayBuilder b = new ByteArrayBuilder();
        b.append(data, start, end - start);
        return b;
    }
}
