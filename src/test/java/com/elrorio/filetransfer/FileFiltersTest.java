/*
 * Checks three FileEntry filters against the same four entries: a plain file, a hidden file, a
 * folder and a hidden folder.
 */
package com.elrorio.filetransfer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

class FileFiltersTest {

    /**
     * Collects accepted names in the order given, so each assertion also checks that filtering
     * keeps the input order.
     */
    private static List<String> kept(FileFilter filter, FileEntry... entries) {
        List<String> names = new ArrayList<>();
        for (FileEntry entry : entries) {
            if (filter.accept(entry)) {
                names.add(entry.getName());
            }
        }
        return names;
    }

    @Test
    void visibleFilterDropsHiddenEntriesAndDirectoryFilterKeepsFolders() {
        Date when = new Date(0);
        // Across the four entries only the name, the third argument (folder) and the last one
        // (hidden) vary, as the assertions below bear out.
        FileEntry file = new FileEntry("file", "", false, false, 1, when, true, false);
        FileEntry hiddenFile = new FileEntry(".hidden", "", false, false, 1, when, true, true);
        FileEntry folder = new FileEntry("folder", "", true, false, 0, when, true, false);
        FileEntry hiddenFolder = new FileEntry(".cache", "", true, false, 0, when, true, true);

        assertEquals(List.of("file", "folder"), kept(FileEntry.visibleFilter, file, hiddenFile, folder, hiddenFolder));
        // DirectoryFilter ignores the hidden flag, so ".cache" is kept along with "folder".
        assertEquals(List.of("folder", ".cache"), kept(new DirectoryFilter(), file, hiddenFile, folder, hiddenFolder));
        assertEquals(List.of("file", ".hidden", "folder", ".cache"),
                kept(FileEntry.acceptAllFilter, file, hiddenFile, folder, hiddenFolder));
    }
}
