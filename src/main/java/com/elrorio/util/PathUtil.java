package com.elrorio.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Vector;

/**
 * Paths of files relative to a base folder, with "/" between their parts, and the folders
 * under a folder. The paths are compared as written (made absolute), so they may name remote
 * files as well as local ones.
 */
public class PathUtil {

    /**
     * Protected rather than private so that PathUtils can extend it. Every member is static.
     */
    protected PathUtil() {
    }

    /**
     * @param base   the folder the result is relative to
     * @param file   a file under the base folder
     * @param ofParent true for the path of the file's folder rather than of the file
     * @return the relative path ("a/b"), or "" where it is the base folder itself
     */
    public static String relativePath(File base, File file, boolean ofParent) throws IOException {
        // With ofParent set, the file's folder is used. Example: base /a and file /a/b/c.txt give
        // "b" with ofParent, and "b/c.txt" without it.
        return relative(base, ofParent ? file.getAbsoluteFile().getParentFile() : file);
    }

    /** @return the path of the file's folder relative to the base folder, "" for a file right in it */
    public static String relativeDir(File base, File file) {
        return relative(base, file.getAbsoluteFile().getParentFile());
    }

    /** The same as {@link #relativeDir(File, File)}. */
    public static String relativePath(File base, File file) {
        return relativeDir(base, file);
    }

    /**
     * Both sides are made absolute and normalized first, so "x/../y" compares as "y". A target
     * outside base yields ".." segments. Path.relativize throws IllegalArgumentException when the
     * two paths have different roots.
     */
    private static String relative(File base, File target) {
        Path from = base.getAbsoluteFile().toPath().normalize();
        Path to = target.getAbsoluteFile().toPath().normalize();
        // Separators become '/' on every platform, so results compare the same on Windows and
        // Unix.
        return from.relativize(to).toString().replace(File.separatorChar, '/');
    }

    /** @return the paths of all the folders under the folder, each folder before those inside it */
    public static Vector listDirectories(File dir) {
        Vector dirs = new Vector();
        File[] files = dir.listFiles();
        // listFiles gives null when dir is not a folder or can't be read; that yields an empty
        // result instead of an exception.
        if (files == null) return dirs;
        for (File file : files) {
            if (file.isDirectory()) {
                dirs.add(file.getPath());
                // Adding the folder before recursing gives pre-order: each folder precedes its
                // subfolders.
                dirs.addAll(listDirectories(file));
            }
        }
        return dirs;
    }

    /** @return the paths of all the files under the folder and the folders inside it */
    public static Vector listFiles(File dir) {
        Vector paths = new Vector();
        File[] files = dir.listFiles();
        if (files == null) return paths;
        for (File file : files) {
            if (file.isDirectory()) {
                paths.addAll(listFiles(file));
            } else {
                paths.add(file.getPath());
            }
        }
        return paths;
    }
}
