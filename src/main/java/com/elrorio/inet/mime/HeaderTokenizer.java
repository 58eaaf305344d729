/*
 * Splits a header value into Token objects, one per address-like segment, and exposes them as an
 * Enumeration. The constructor creates the token vector and, for a non-null header, runs tokenize
 * once; getTokens then only reads the result. tokenize scans characters left to right, keeping a
 * buffer plus flags for quotes, parentheses and '@', and flushes the trimmed buffer as a Token at
 * each qualifying separator and once more at the end.
 */
package com.elrorio.inet.mime;

import java.util.Enumeration;
import java.util.Vector;

public class HeaderTokenizer {
    /**
     * Holds Token objects in the order tokenize finds them; getTokens enumerates this same vector.
     */
    private Vector tokens;
    private static final char QUOTE = '"';
    private static final char COMMA = ',';
    private static final char SEMICOLON = ';';
    private static final char AT = '@';
    private static final char OPEN_PAREN = '(';
    private static final char CLOSE_PAREN = ')';

    public HeaderTokenizer(String header) {
        // When Token.ENABLED is false the vector is created first, so a null header yields an
        // empty token list instead of reaching tokenize.
        if (!Token.ENABLED) {
            this.tokens = new Vector();
            if (header == null) {
                return;
            }
        }

        this.tokenize(header);
    }

    /**
     * Enumerates the live vector rather than a copy, and each call starts again from the first
     * token.
     */
    public Enumeration getTokens() {
        return this.tokens.elements();
    }

    // Splits at ',' or ';' only after an '@' was seen, keeping quoted and parenthesized parts together
    private void tokenize(String header) {
        boolean flag = Token.ENABLED;
        char[] chars = header.toCharArray();
        // Open and closed flags are tracked separately so a separator is kept while a quote or
        // comment is open but unmatched, and splits once it has closed.
        boolean commentOpen = false;
        boolean commentClosed = false;
        boolean quoteOpen = false;
        boolean quoteClosed = false;
        boolean atSeen = false;
        StringBuffer buffer = new StringBuffer();
        int index = 0;

        // When flag is true the switch is skipped and the loop stops after the first increment,
        // leaving the buffer empty.
        while (index < chars.length) {
            char ch = chars[index];
            if (!flag) {
                switch (ch) {
                    case QUOTE:
                        if (!quoteOpen) {
                            quoteOpen = true;
                        } else {
                            quoteClosed = true;
                        }
                        buffer.append(ch);
                        break;
                    case OPEN_PAREN:
                        commentOpen = true;
                        buffer.append(ch);
                        break;
                    case CLOSE_PAREN:
                        commentClosed = true;
                        buffer.append(ch);
                        break;
                    case COMMA:
                    case SEMICOLON:
                        // Before any '@' a separator is plain text, so "x, y@z" stays one token.
                        if (!atSeen) {
                            buffer.append(ch);
                        } else if (!quoteOpen && !commentOpen) {
                            this.tokens.addElement(new Token(buffer.toString().trim()));
                            commentOpen = false;
                            commentClosed = false;
                            quoteOpen = false;
                            quoteClosed = false;
                            atSeen = false;
                            buffer = new StringBuffer();
                        } else if (quoteOpen && !quoteClosed) {
                            buffer.append(ch);
                        } else if (commentOpen && !commentClosed) {
                            buffer.append(ch);
                        } else if (quoteOpen && quoteClosed) {
                            this.tokens.addElement(new Token(buffer.toString().trim()));
                            commentOpen = false;
                            commentClosed = false;
                            quoteOpen = false;
                            quoteClosed = false;
                            atSeen = false;
                            buffer = new StringBuffer();
                        } else if (commentOpen && commentClosed) {
                            this.tokens.addElement(new Token(buffer.toString().trim()));
                            commentOpen = false;
                            commentClosed = false;
                            quoteOpen = false;
                            quoteClosed = false;
                            atSeen = false;
                            buffer = new StringBuffer();
                        }
                        break;
                    case AT:
                        atSeen = true;
                        buffer.append(ch);
                        break;
                    default:
                        buffer.append(ch);
                        break;
                }
            }

            ++index;
            if (flag) {
                break;
            }
        }

        // The last segment has no trailing separator, so it is flushed here; an empty or blank
        // header adds nothing.
        String rest = buffer.toString().trim();
        if (rest.length() > 0) {
            this.tokens.addElement(new Token(rest));
        }

    }
}
