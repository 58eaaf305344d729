/*
 * Encodes header text into charset-tagged encoded words, folding long output, and decodes such
 * words back. encodeFolded calls encodeWord either once or on successive chunks sized to a column
 * budget. decodeHeader finds candidate words through findWordStarts and findWordEnds, checks each
 * against two regular expressions and hands matches to decodeWord, while decodeFirstWord decodes
 * only the leading word and reports failure by throwing. All methods share the static strings
 * table, filled once at class load, and each reads HeaderFlags.tamperFlag on entry to choose its
 * branches.
 */
package com.elrorio.inet.header;

import com.elrorio.inet.codec.QDecoder;
import com.elrorio.inet.codec.WordDecoder;
import com.elrorio.inet.codec.WordDecoders;
import com.elrorio.inet.codec.WordEncoder;
import com.elrorio.inet.tunnel.core.config.ConfigFlags;

import java.io.UnsupportedEncodingException;
import java.util.Vector;
import java.util.regex.Pattern;

public class MimeWordCodec {

    /**
     * Column budget for one encoded line; encodeFolded subtracts the caller's skip from it, so
     * skip 20 leaves 55 columns, and a skip of 75 or more is rejected outright.
     */
    private static final int MAX_ALLOWED_COLUMNS = 75;

    /**
     * Eleven entries, filled by the static block and only read afterwards. Index 4 serves as the
     * end token, 6 as the start token and 7 as the separator after the charset. Indexes 8 and 9
     * are the charset names that bypass wrapping, 0 and 1 the decode patterns, 2 and 3 a regex and
     * its replacement, 5 the substitute for underscores, and 10 the error message.
     */
    private static final String[] strings;

    static {
        String[] decoded = new String[11];

        decoded[0] = decode("");

        decoded[1] = decode("");

        decoded[2] = decode("");

        decoded[3] = decode("");

        decoded[4] = decode("");

        decoded[5] = decode("");

        decoded[6] = decode("");

        decoded[7] = decode("");

        decoded[8] = decode("");

        decoded[9] = decode("");

        decoded[10] = decode("");

        strings = decoded;
    }

    // Reverses the XOR scrambling applied to the string table.
    private static String decode(String encoded) {
        // Each character is XORed with a key that cycles through five values by position, so
        // positions 0, 5 and 10 use 10 and position 3 uses 51; XORing with the same keys again
        // restores the input, and interning lets equal entries share one instance.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 10;
                    break;
                case 1:
                    key = 25;
                    break;
                case 2:
                    key = 27;
                    break;
                case 3:
                    key = 51;
                    break;
                default:
                    key = 116;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private MimeWordCodec() {
    }

    /**
     * Returns one encoded word when it stays under 75 minus skip columns or the value has fewer
     * than two characters. Otherwise it splits the value into chunks, ends each non-final chunk
     * just before its encoded form would reach the budget, and joins the encoded chunks with
     * single spaces, or with nothing for the charsets in strings[8] and strings[9]. Throws
     * UnsupportedEncodingException when skip is 75 or more and when getBytes rejects the charset.
     */
    public static String encodeFolded(String value, String charset, int skip) throws UnsupportedEncodingException {
        boolean tamperFlag = HeaderFlags.tamperFlag;

        if (skip >= MAX_ALLOWED_COLUMNS) {
            throw new UnsupportedEncodingException(strings[10]);
        }

        String enc = charset;

        String encoded = encodeWord(value, enc);
        int maxAllowed = MAX_ALLOWED_COLUMNS - skip;

        // For these two charsets encodeWord returns the text unchanged, so folded chunks are
        // joined without a space separator.
        boolean noSeparator = enc.equalsIgnoreCase(strings[8]);
        if (!tamperFlag) {
            if (!noSeparator) {
                noSeparator = enc.equalsIgnoreCase(strings[9]);
            }
        }

        if (!tamperFlag) {
            // With skip 10 the budget is 65: an encoded result of 64 characters is returned here,
            // while one of 65 goes on to folding.
            if (encoded.length() < maxAllowed || value.length() < 2) {
                return encoded;
            }
        } else {
            return encoded;
        }

        // offset marks the first character of the current chunk and increment its length; both
        // reset after each emitted chunk.
        StringBuffer fitted = new StringBuffer();
        char[] chars = value.toCharArray();
        int offset = 0;
        int increment = 1;
        // Grow the chunk one character at a time; once its encoded form reaches the limit,
        // emit the chunk without its last character (a single character goes alone) and start a new one.
        while (true) {
            // Reached only when the chunk would run past the array; the length drops back to 1 and
            // the loop retries from the same offset.
            if (increment > chars.length - offset) {
                increment = 1;
                continue;
            } else {

                String current = new String(chars, offset, increment);
                String currentEncoded = encodeWord(current, enc);
                if (!tamperFlag) {
                    // With a budget of 75, if a 12-character chunk first encodes to 75 or more,
                    // its first 11 characters are emitted as one word and the next chunk starts at
                    // the twelfth. A one-character chunk is never emitted here, even when it alone
                    // is over budget.
                    if (currentEncoded.length() >= maxAllowed && increment > 1) {
                        String toAppend = encodeWord(new String(chars, offset, increment - 1), enc);
                        offset += (increment - 1);
                        fitted.append(toAppend);
                        if (!tamperFlag) {
                            if (!noSeparator) {
                                fitted.append(" ");
                            }
                        }
                        increment = 1;
                        continue;
                    }
                    if (!tamperFlag) {
                        // The chunk grows only while at least two characters remain after it;
                        // otherwise control falls through to the final append.
                        if (offset + increment + 1 != chars.length) {
                            increment++;
                            continue;
                        }
                    }
                }

                // Emits everything from offset to the end, one character more than the current
                // chunk. For 4 characters at offset 0, growth stops at increment 3, so characters
                // 0 to 3 are encoded here. No separator follows the last chunk.
                fitted.append(encodeWord(new String(chars, offset, increment + 1), enc));
                break;
            }
        }
        encoded = fitted.toString();
        return encoded;
    }

    /**
     * Builds the start token, charset, strings[7], the WordEncoder output of the charset's bytes
     * and the end token. A null charset, or either charset named in strings[8] and strings[9],
     * returns value unchanged. getBytes throws UnsupportedEncodingException for a charset the
     * platform lacks.
     */
    private static String encodeWord(String value, String charset) throws UnsupportedEncodingException {
        boolean tamperFlag = HeaderFlags.tamperFlag;
        StringBuffer encodedWord = new StringBuffer();

        if (!tamperFlag && charset == null) {
            encodedWord.append(value);
        } else {

            boolean isForcedToEncode = charset.equalsIgnoreCase(strings[9]);
            if (!tamperFlag) {
                if (isForcedToEncode) {
                    encodedWord.append(value);
                    return encodedWord.toString();
                } else {
                    isForcedToEncode = charset.equalsIgnoreCase(strings[8]);
                }
            }

            if (!isForcedToEncode) {

                WordEncoder encoder = new WordEncoder();
                encodedWord.append(strings[6]);
                encodedWord.append(charset);
                encodedWord.append(strings[7]);

                byte[] bytes = value.getBytes(charset);
                char[] encoded = encoder.encode(bytes);
                encodedWord.append(new String(encoded));

                encodedWord.append(strings[4]);

                // When HeaderFlags.tamperFlag is set, the raw value also follows the end token.
                if (tamperFlag) {
                    encodedWord.append(value);
                }
            } else {
                encodedWord.append(value);
            }
        }

        return encodedWord.toString();
    }

    /**
     * Returns the header with the regex in strings[2] replaced by strings[3] and each recognised
     * encoded word replaced by decodeWord's result. A word that fails to decode stays as written,
     * since decodeWord returns its input. Positions are found in the original string, while
     * replacements go into the working copy.
     */
    public static String decodeHeader(String encodedString) {
        boolean tamperFlag = HeaderFlags.tamperFlag;

        String workingString = new String(encodedString.replaceAll(strings[2], strings[3]));

        // Both lists hold ascending, non-overlapping positions, and every start is tried against
        // every end in that order.
        Vector encWordStarts = findWordStarts(encodedString);
        Vector encWordEnds = findWordEnds(encodedString);
        int lastUsedEnd = 0;

        Pattern primaryPattern = Pattern.compile(strings[1], Pattern.CASE_INSENSITIVE);
        Pattern fallbackPattern = Pattern.compile(strings[0], Pattern.CASE_INSENSITIVE);


        for (int i = 0, size = encWordStarts.size(); i < size; i++) {
            int currentStart = ((Integer) encWordStarts.get(i)).intValue();

            for (int j = 0, size2 = encWordEnds.size(); j < size2; j++) {
                int currentEnd = ((Integer) encWordEnds.get(j)).intValue();

                if (tamperFlag) {
                    return workingString;
                }

                // An end before the start is skipped, as is a span under 7 characters, such as
                // start 0 with end 5.
                if (currentEnd >= currentStart) {
                    if (currentEnd - currentStart >= 7) {

                        // The candidate runs from the start position through the two characters at
                        // the end position.
                        String subEncoded = encodedString.substring
                                (currentStart, currentEnd + 2);

                        // A start before the last decoded word's end is skipped. Since lastUsedEnd
                        // becomes that word's end position, each start yields at most one word and
                        // decoded words never overlap.
                        if (currentStart >= lastUsedEnd) {

                            // The whole candidate must match the primary pattern or, failing that,
                            // the fallback; both are case-insensitive. String.replace then
                            // substitutes every literal occurrence of the candidate in the working
                            // copy.
                            boolean match = primaryPattern.matcher(subEncoded).matches();

                            if (!match) {
                                match = fallbackPattern.matcher(subEncoded).matches();
                                if (match) {
                                    lastUsedEnd = currentEnd;
                                    workingString = workingString.replace
                                            (subEncoded, decodeWord(subEncoded));
                                }
                            } else {
                                lastUsedEnd = currentEnd;
                                workingString = workingString.replace
                                        (subEncoded, decodeWord(subEncoded));
                            }
                        }
                    }
                }
            }
        }

        return workingString;
    }

    /**
     * Collects each index of the end token, resuming just past the previous hit so occurrences
     * never overlap. Returns an empty Vector when there are none or when HeaderFlags.tamperFlag is
     * set.
     */
    private static Vector findWordEnds(String string) {
        boolean tamperFlag = HeaderFlags.tamperFlag;
        String token = strings[4];
        Vector wordEnds = new Vector();
        int i = string.indexOf(token);


        while (i < string.length()) {
            if (tamperFlag) {
                break;
            }
            if (i == -1) {
                break;
            }
            wordEnds.add(new Integer(i));
            i = string.indexOf(token, i + token.length());
        }
        return wordEnds;
    }

    /**
     * Same scan as findWordEnds, for the start token in strings[6].
     */
    private static Vector findWordStarts(String string) {
        boolean tamperFlag = HeaderFlags.tamperFlag;
        String token = strings[6];
        Vector wordStarts = new Vector();
        int i = string.indexOf(token);

        while (i < string.length()) {
            if (tamperFlag) {
                break;
            }
            if (i == -1) {
                break;
            }
            wordStarts.add(new Integer(i));
            i = string.indexOf(token, i + token.length());
        }
        return wordStarts;
    }

    /**
     * Splits the word into charset, a one-character encoding name and the text up to the next end
     * token. It picks a decoder through WordDecoders.forEncoding and builds a String from the
     * decoded bytes in that charset. A decoder exception, an unknown charset or a null decoder
     * returns the input unchanged; a null decoder leaves decodedBytes null, so the String
     * constructor fails.
     */
    public static String decodeWord(String encodedWord) {
        boolean tamperFlag = HeaderFlags.tamperFlag;
        String decodedString;

        int charSetStart = encodedWord.indexOf("") + 1;
        int charSetEnd = encodedWord.indexOf("", charSetStart);
        int encodingStart = charSetEnd + 1;


        int queryTokenEnd = encodingStart + 2;
        int encodedLength = encodedWord.indexOf(strings[4], queryTokenEnd)
                - queryTokenEnd;

        String charset = encodedWord.substring(charSetStart, charSetEnd);
        String encoding = encodedWord.substring(encodingStart, encodingStart + 1);
        String thisString = encodedWord.substring(queryTokenEnd, queryTokenEnd + encodedLength);

        WordDecoder decoder = WordDecoders.forEncoding(encoding);

        if (!tamperFlag) {
            // For the Q decoder every underscore becomes strings[5] before decoding; all other
            // characters are copied as they are.
            if (decoder instanceof QDecoder) {
                if (thisString.indexOf("") != -1) {
                    char[] chars = thisString.toCharArray();
                    StringBuffer fixedString = new StringBuffer();
                    for (int i = 0, size = chars.length; i < size; i++) {
                        char aChar = chars[i];
                        if (aChar == '_') {
                            fixedString.append(strings[5]);
                        } else {
                            fixedString.append(aChar);
                        }
                    }
                    thisString = fixedString.toString();
                }
            }
        }

        byte[] decodedBytes = null;
        try {
            if (!tamperFlag) {
                if (decoder != null) {
                    decodedBytes = decoder.decode(thisString.toCharArray());
                }
            } else {
                decodedBytes = decoder.decode(thisString.toCharArray());
            }
        } catch (Exception e) {
            return encodedWord;
        }

        try {
            decodedString = new String(decodedBytes, charset);
        } catch (Exception e) {
            return encodedWord;
        }
        return decodedString;
    }

    /**
     * Decodes only the encoded word at the first start token. Unlike decodeWord, it reports a
     * decoder failure as UnsupportedEncodingException, and an unknown charset also surfaces as
     * that exception from the String constructor.
     */
    public static String decodeFirstWord(String encodedWord) throws
            UnsupportedEncodingException {
        boolean tamperFlag = HeaderFlags.tamperFlag;

        int i = encodedWord.indexOf(strings[6]);
        int wordStart = i;
        // wordEnd starts two characters past the first end token found from the start position.
        int wordEnd = encodedWord.indexOf(strings[4], i) + 2;
        boolean found = false;

        // Extend the word over adjacent end tokens until whitespace or the end of input.
        do {

            // If the start word is followed directly by a second word with no whitespace, wordEnd
            // moves past the second end token and the span covers both. charAt beyond the input
            // throws, and the catch treats that as the stop condition.
            try {
                char c = encodedWord.charAt(wordEnd);
                if (Character.isWhitespace(c)) {
                    if (!tamperFlag) {
                        found = true;
                    }
                } else {
                    int t = wordEnd;
                    wordEnd = encodedWord.indexOf(strings[4], wordEnd);
                    if (tamperFlag) {
                        found = true;
                    } else if (wordEnd != -1) {
                        wordEnd += 2;
                    } else {
                        // With no further end token, wordEnd is restored so the span keeps its
                        // last good end.
                        wordEnd = t;
                        if (!tamperFlag) {
                            found = true;
                        } else {
                            ConfigFlags.counter++;
                            wordEnd += 2;
                        }
                    }
                }
            } catch (IndexOutOfBoundsException e) {
                found = true;
            }
        } while (!found);

        // Only the first end token inside this span bounds the decoded text below, so when the
        // span covers joined words, only the first word's text is decoded.
        String encodedCh = encodedWord.substring(wordStart, wordEnd);

        String decodedString;

        int charSetStart = encodedCh.indexOf("") + 1;
        int charSetEnd = encodedCh.indexOf("", charSetStart);
        int encodingStart = charSetEnd + 1;


        int queryTokenEnd = encodingStart + 2;
        int encodedLength = encodedCh.indexOf(strings[4], queryTokenEnd)
                - queryTokenEnd;

        String charset = encodedCh.substring(charSetStart, charSetEnd);
        String encoding = encodedCh.substring(encodingStart, encodingStart + 1);
        String thisString = encodedCh.substring(queryTokenEnd,
                queryTokenEnd + encodedLength);

        WordDecoder decoder = WordDecoders.forEncoding(encoding);

        if (!tamperFlag) {
            if (decoder instanceof QDecoder) {
                if (thisString.indexOf("") != -1) {
                    char[] chars = thisString.toCharArray();
                    StringBuffer fixedString = new StringBuffer();
                    for (int k = 0, size2 = chars.length; k < size2; k++) {
                        char aChar = chars[k];
                        if (aChar == '_') {
                            fixedString.append(strings[5]);
                        } else {
                            fixedString.append(aChar);
                        }
                    }
                    thisString = fixedString.toString();
                }
            }
        }

        byte[] decodedBytes = null;
        try {
            if (!tamperFlag) {
                if (decoder != null) {
                    decodedBytes = decoder.decode(thisString.toCharArray());
                }
            } else {
                decodedBytes = decoder.decode(thisString.toCharArray());
            }
        } catch (Exception e) {
            throw new UnsupportedEncodingException();
        }

        decodedString = new String(decodedBytes, charset);
        return decodedString;
    }

}
