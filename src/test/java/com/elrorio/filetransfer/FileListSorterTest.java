/*
 * Checks that FileListSorter reads entries from an Enumeration and returns them in the order the
 * given comparator sets, ascending or descending. The helpers build FileEntry values whose third
 * and fourth arguments mark a folder and a link.
 */
package com.elrorio.filetransfer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import org.junit.jupiter.api.Test;

class FileListSorterTest {

    static FileEntry file(String name, long size, long time) {
        return new FileEntry(name, "", false, false, size, new Date(time), true, false);
    }

    static FileEntry dir(String name) {
        return new FileEntry(name, "", true, false, 0, new Date(0), true, false);
    }

    static FileEntry link(String name) {
        return new FileEntry(name, "", false, true, 0, new Date(0), true, false);
    }

    static List<String> names(Enumeration<?> entries) {
        List<String> names = new ArrayList<>();
        while (entries.hasMoreElements()) {
            names.add(((FileEntry) entries.nextElement()).getName());
        }
        return names;
    }

    /**
     * Wraps the entries in an Enumeration, sets the direction and returns the names in sorted
     * order.
     */
    private static List<String> sort(OrderedComparator comparator, boolean ascending, FileEntry... entries) {
        FileListSorter sorter = new FileListSorter(Collections.enumeration(Arrays.asList(entries)), comparator);
        sorter.setAscending(ascending);
        return names(sorter.sortedElements());
    }

    /**
     * "Bl" is both a folder and a link, and the expected orders put it among the folders, so the
     * folder flag decides its group.
     */
    private static final FileEntry[] LISTING = {
        file("D.txt", 1, 1), dir("B"), link("ln"), file("c.txt", 2, 2), dir("a"),
        new FileEntry("Bl", "", true, true, 0, new Date(0), true, false)
    };

    @Test
    void sortsFoldersThenLinksThenFilesEachByNameIgnoringCase() {
        // "c.txt" comes before "D.txt" because case is ignored; a plain String compare would put
        // "D.txt" first.
        assertEquals(List.of("a", "B", "Bl", "ln", "c.txt", "D.txt"), sort(new NameComparator(), true, LISTING));
    }

    @Test
    void descendingPutsFilesFirstAndReversesEachGroup() {
        // The descending order is the exact reverse of the ascending one, groups included.
        assertEquals(List.of("D.txt", "c.txt", "ln", "Bl", "B", "a"), sort(new NameComparator(), false, LISTING));
    }

    @Test
    void sortsBySizeAndByDateBothWays() {
        // Sizes rise small, mid, big while times rise mid, big, small, so size order and date
        // order differ.
        FileEntry small = file("small", 10, 300);
        FileEntry mid = file("mid", 20, 100);
        FileEntry big = file("big", 30, 200);
        assertEquals(List.of("small", "mid", "big"), sort(new SizeComparator(), true, big, small, mid));
        assertEquals(List.of("big", "mid", "small"), sort(new SizeComparator(), false, small, big, mid));
        assertEquals(List.of("mid", "big", "small"), sort(new DateComparator(), true, small, mid, big));
        assertEquals(List.of("small", "big", "mid"), sort(new DateComparator(), false, mid, small, big));
        // An entry with a null date sorts before dated entries in ascending order.
        FileEntry undated = new FileEntry("undated", "", false, false, 5, null, true, false);
        assertEquals(List.of("undated", "mid", "big"), sort(new DateComparator(), true, big, undated, mid));
    }
}
