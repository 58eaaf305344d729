/*
 * Checks the paths that folder transfers work with. PathUtil gives slash-separated paths relative
 * to a base folder and lists subfolders with each parent before its children. PathUtils gives the
 * folder part of a path under a remote-style base. LocalDirectoryEnumeration is run over one small
 * tree with four combinations of pattern and flags, and the exact list and order of returned
 * entries is compared.
 */
package com.elrorio.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The paths that a folder upload and download walk: PathUtil and LocalDirectoryEnumeration. */
class LocalPathsTest {

    @Test
    void relativePathsUseSlashesAndMayNameRemoteFiles(@TempDir Path dir) throws IOException {
        File base = dir.toFile();
        File deep = new File(base, "a/b/f.txt");
        assertEquals("a/b", PathUtil.relativeDir(base, deep));
        // A file directly in the base has the empty string as its relative folder.
        assertEquals("", PathUtil.relativeDir(base, new File(base, "f.txt")));
        assertEquals("a/b/f.txt", PathUtil.relativePath(base, deep, false));
        // With true, only the folder part "a/b" is returned, without the file name.
        assertEquals("a/b", PathUtil.relativePath(base, deep, true));
        // The base has a trailing slash and the result is the folder "sub", not the file path.
        assertEquals("sub", PathUtils.relativePath(new File("/dav/up/"), new File("/dav/up/sub/x.txt")));
    }

    @Test
    void listsFoldersParentsFirstAndFilesByTheEnumerationsRules(@TempDir Path dir) throws IOException {
        Files.createDirectories(dir.resolve("a/b"));
        Files.createDirectories(dir.resolve("c"));
        Files.writeString(dir.resolve("A.TXT"), "");
        Files.writeString(dir.resolve("z.bin"), "");
        Files.writeString(dir.resolve("a/in.txt"), "");

        List<String> dirs = new ArrayList<>();
        // listDirectories returns absolute path strings, which are made relative here so the test
        // does not depend on where the temporary folder is.
        for (Object path : PathUtil.listDirectories(dir.toFile())) dirs.add(dir.relativize(Path.of((String) path)).toString());
        // Sorted before comparing because only the order of parent before child is asserted, on
        // the next line.
        assertEquals(List.of("a", "a/b", "c"), dirs.stream().sorted().toList());
        assertTrue(dirs.indexOf("a") < dirs.indexOf("a/b"));

        String top = dir.toString();
        // The expected lists are in code-point order, so "A.TXT" comes before "a"; with these
        // flags both files and folders of the top level are returned.
        assertEquals(List.of("A.TXT", "a", "c", "z.bin"), names(new LocalDirectoryEnumeration(top, "", false, true, false), dir));
        assertEquals(List.of("A.TXT", "z.bin"), names(new LocalDirectoryEnumeration(top, "", false, false, true), dir));
        // "*.txt" matches the uppercase "A.TXT", and "a/in.txt" is found inside folder a, while
        // the folders themselves are not returned.
        assertEquals(List.of("A.TXT", "a/in.txt"), names(new LocalDirectoryEnumeration(top, "*.txt", true, true, false), dir));
        // With these flags the same pattern returns nothing, not even "A.TXT".
        assertEquals(List.of(), names(new LocalDirectoryEnumeration(top, "*.txt", false, true, true), dir));
    }

    private static List<String> names(LocalDirectoryEnumeration files, Path dir) {
        List<String> names = new ArrayList<>();
        // Each element is a File, turned into a path relative to the tree's root for comparison.
        for (Object file : Collections.list(files)) names.add(dir.relativize(((File) file).toPath()).toString());
        return names;
    }
}
