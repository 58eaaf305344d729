/*
 * Checks the name filters: one made by DefaultFilterFactory from a typed pattern, the wildcard and
 * regex matching rules, and the wrappers that split a directory listing into files and folders.
 */
package com.elrorio.file.filter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.regex.Pattern;

import com.elrorio.util.filter.DefaultFilterFactory;
import com.elrorio.util.filter.NameFilter;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NameFiltersTest {

    /**
     * Names are sorted because listFiles gives no fixed order, which keeps the array comparisons
     * stable.
     */
    private static String[] names(File[] files) {
        return Arrays.stream(files).map(File::getName).sorted().toArray(String[]::new);
    }

    @Test
    void typedWildcardSelectsNames() throws Exception {
        NameFilter filter = new DefaultFilterFactory().create("*.txt");
        assertTrue(filter.matches("notes.txt"));
        assertFalse(filter.matches("notes.txt.bak"));
        // Matching is case-sensitive, and the ".bak" case shows the pattern must reach the end of
        // the name.
        assertFalse(filter.matches("notes.TXT"));
    }

    @Test
    void wildcardRules() {
        // "*" may match nothing, so "a*" accepts "a"; "?" stands for exactly one character, so
        // "ac" (none) and "abbc" (two) fail.
        assertTrue(new WildcardNameFilter("a*").matches("a"));
        assertTrue(new WildcardNameFilter("a?c").matches("abc"));
        assertFalse(new WildcardNameFilter("a?c").matches("ac"));
        assertFalse(new WildcardNameFilter("a?c").matches("abbc"));
        // +, (, ), . and [ are matched literally, which is also why "a.c" rejects "abc".
        assertTrue(new WildcardNameFilter("f+(1).[a]").matches("f+(1).[a]"));
        assertFalse(new WildcardNameFilter("a.c").matches("abc"));
    }

    @Test
    void regexMustMatchTheWholeName() {
        RegexNameFilter filter = new RegexNameFilter(Pattern.compile("log\\d+"));
        assertTrue(filter.matches("log42"));
        assertFalse(filter.matches("log42.old"));
        assertFalse(filter.matches("xlog42"));
    }

    @Test
    void fileAndDirectoryFiltersSplitAListing(@TempDir Path dir) throws IOException {
        Files.createFile(dir.resolve("a.txt"));
        Files.createFile(dir.resolve("b.bin"));
        Files.createDirectory(dir.resolve("c.txt"));
        Files.createDirectory(dir.resolve("d"));
        NameFilter txt = new WildcardNameFilter("*.txt");
        // The name filter alone accepts both a.txt and the folder c.txt; each wrapper keeps one of
        // them by type, and "d" and "b.bin" fail on the name.
        assertArrayEquals(new String[] {"a.txt"}, names(dir.toFile().listFiles(new FileNameFilter(txt))));
        assertArrayEquals(new String[] {"c.txt"}, names(dir.toFile().listFiles(new DirectoryNameFilter(txt))));
    }
}
