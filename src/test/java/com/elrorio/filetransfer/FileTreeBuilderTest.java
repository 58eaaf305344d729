/*
 * Checks FileTreeBuilder on both sides: a remote tree built by walking a FileTransfer's listings,
 * and a local tree built from a temp folder. In each tree a node's TypedValueGroup holds the
 * folder as value and its plain files as values, and subfolders become child nodes. The remote
 * transfer is a proxy that keeps its current directory in a one-element array. The test can then
 * read where the builder left it.
 */
package com.elrorio.filetransfer;

import static com.elrorio.filetransfer.FileListSorterTest.dir;
import static com.elrorio.filetransfer.FileListSorterTest.file;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.elrorio.collect.TreeNode2;

class FileTreeBuilderTest {

    /** A transfer that lists the given directories and knows nothing else. */
    private static FileTransfer remote(Map<String, List<FileEntry>> listings, String[] cwd) {
        // Only getDir, setDir, setDirUp and getDirListing are answered and any other call throws,
        // so a passing test shows the builder needs nothing more from a transfer.
        return (FileTransfer) Proxy.newProxyInstance(FileTransfer.class.getClassLoader(),
                new Class<?>[] {FileTransfer.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getDir":
                            return cwd[0];
                        case "setDir":
                            String dir = (String) args[0];
                            // A relative name is appended to the current directory: from "/r",
                            // setDir("d1") gives "/r/d1"; an absolute one replaces it.
                            cwd[0] = dir.startsWith("/") ? dir : cwd[0] + "/" + dir;
                            return null;
                        case "setDirUp":
                            // Drops the last path segment, so "/r/d1" becomes "/r".
                            cwd[0] = cwd[0].substring(0, cwd[0].lastIndexOf('/'));
                            return null;
                        case "getDirListing":
                            // A directory missing from the map lists as empty, which is how d2
                            // ends up a leaf with no files.
                            return Collections.enumeration(listings.getOrDefault(cwd[0], List.of()));
                        default:
                            throw new UnsupportedOperationException(method.getName());
                    }
                });
    }

    private static <T> List<String> names(Collection<T> values) {
        List<String> names = new ArrayList<>();
        for (T value : values) {
            // Serves both trees, whose values are File on the local side and FileEntry on the
            // remote side.
            names.add(value instanceof File ? ((File) value).getName() : ((FileEntry) value).getName());
        }
        return names;
    }

    @Test
    void buildsRemoteTreeFromListingsAndReturnsToTheStartDirectory() throws Exception {
        // The start directory differs from the root being built, so the last assertion can show
        // the builder returns to the directory it found.
        String[] cwd = {"/home"};
        FileTransfer transfer = remote(Map.of(
                "/r", List.of(file("f1", 1, 1), dir("d1")),
                "/r/d1", List.of(dir("d2"), file("f2", 2, 2))), cwd);

        TreeNode2<TypedValueGroup<FileEntry>> root = FileTreeBuilder.buildRemoteTree("/r", transfer);

        // The root's value is named by the full path given, "/r", while child folders carry bare
        // names such as "d1".
        assertEquals("/r", root.getValue().value.getName());
        assertTrue(root.getValue().value.isDirectory());
        assertEquals(List.of("f1"), names(root.getValue().values));
        TreeNode2<TypedValueGroup<FileEntry>> d1 = root.getChildren().iterator().next();
        assertEquals("d1", d1.getValue().value.getName());
        assertEquals(List.of("f2"), names(d1.getValue().values));
        TreeNode2<TypedValueGroup<FileEntry>> d2 = d1.getChildren().iterator().next();
        assertEquals("d2", d2.getValue().value.getName());
        assertTrue(d2.getValue().values.isEmpty() && d2.getChildren().isEmpty());
        assertEquals("/home", cwd[0]);
    }

    @Test
    void buildsLocalTreeOfFoldersHoldingTheirFiles(@TempDir Path tmp) throws Exception {
        // deeper is left empty, so it shows up only as a child node of sub, with no files.
        Files.createDirectories(tmp.resolve("sub/deeper"));
        Files.createFile(tmp.resolve("top.txt"));
        Files.createFile(tmp.resolve("sub/inner.txt"));

        TreeNode2<TypedValueGroup<File>> root = FileTreeBuilder.buildFileTree(tmp.toFile());

        assertEquals(List.of("top.txt"), names(root.getValue().values));
        TreeNode2<TypedValueGroup<File>> sub = root.getChildren().iterator().next();
        assertEquals("sub", sub.getValue().value.getName());
        assertEquals(List.of("inner.txt"), names(sub.getValue().values));
        assertEquals("deeper", sub.getChildren().iterator().next().getValue().value.getName());
    }

    @Test
    void refusesALocalRootThatIsNotADirectory(@TempDir Path tmp) throws Exception {
        File plain = Files.createFile(tmp.resolve("plain")).toFile();
        // A plain file as root is refused with IllegalArgumentException rather than giving a tree.
        assertThrows(IllegalArgumentException.class, () -> FileTreeBuilder.buildFileTree(plain));
    }
}
