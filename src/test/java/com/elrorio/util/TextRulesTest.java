/*
 * Checks how Glob matches whole names, including regex metacharacters written in a pattern, and
 * how ProviderCheck.split cuts text into tokens with or without its separators.
 */
package com.elrorio.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Glob and ProviderCheck.split, the text rules under the filters and the hex codec. */
class TextRulesTest {

    @Test
    void globMatchesWholeNamesWithLiteralRegexCharacters() {
        // * matches any run of characters, even an empty one. The whole name must match, so a
        // trailing ".bak" fails, and the dot is literal, so "aXtxt" fails.
        Glob txt = new Glob("*.txt");
        assertTrue(txt.matches("a.txt"));
        assertTrue(txt.matches(".txt"));
        assertFalse(txt.matches("a.txt.bak"));
        assertFalse(txt.matches("aXtxt"));
        // ? stands for exactly one character, so both a missing character and an extra one fail.
        Glob one = new Glob("a?c");
        assertTrue(one.matches("abc"));
        assertFalse(one.matches("ac"));
        assertFalse(one.matches("abbc"));
        // Regex metacharacters in the pattern, such as + and parentheses, are matched only as
        // themselves.
        assertTrue(new Glob("a+(b)").matches("a+(b)"));
        assertFalse(new Glob("a+(b)").matches("aa(b)"));
        assertTrue(new Glob("*").matches(""));
        // * also spans a line break.
        assertTrue(new Glob("a*").matches("a\nb"));
        assertThrows(NullPointerException.class, () -> new Glob(null));
    }

    @Test
    void splitDropsEmptyTokensAndCanKeepSeparators() {
        // Each character of the second argument is a separator, and runs of separators yield no
        // empty tokens.
        assertArrayEquals(new String[] {"a", "b", "c"}, ProviderCheck.split(",a,,b;c", ",;", false));
        // With true, each separator comes back as its own token, but there is still no empty token
        // between the two commas.
        assertArrayEquals(new String[] {"a", ",", ",", "b"}, ProviderCheck.split("a,,b", ",", true));
        assertArrayEquals(new String[0], ProviderCheck.split("", ",", false));
    }
}
