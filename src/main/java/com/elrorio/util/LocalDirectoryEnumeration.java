package com.elrorio.util;

import java.io.File;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

import com.elrorio.file.filter.WildcardNameFilter;
import com.elrorio.util.filter.NameFilter;

/**
 * The files of a local folder, as {@link File}s sorted by name: those whose names match the
 * wildcards (all where none are given), the folders too where asked, and the contents of the
 * folders below where asked.
 */
public class LocalDirectoryEnumeration implements Enumeration {

    /**
     * Filled in full by the constructor, so the whole tree is listed before the first element is
     * read.
     */
    private final Vector files = new Vector();
    private int next;

    /**
     * @param directory          the folder
     * @param wildcards          {@code *} for any run of characters, {@code ?} for one; empty for all names
     * @param recursive          true to list the folders below as well
     * @param includeDirectories true to list the folders themselves
     * @param caseSensitive      false to match the wildcards whatever the case
     */
    public LocalDirectoryEnumeration(String directory, String wildcards, boolean recursive,
                                     boolean includeDirectories, boolean caseSensitive) {
        // Without case sensitivity, both the pattern and the names are lower-cased, so the match
        // ignores case.
        NameFilter filter = ProviderCheck.isNotEmpty(wildcards)
                ? new WildcardNameFilter(caseSensitive ? wildcards : wildcards.toLowerCase()) : null;
        collect(new File(directory), filter, recursive, includeDirectories, caseSensitive);
    }

    private void collect(File dir, NameFilter filter, boolean recursive, boolean includeDirectories,
                         boolean caseSensitive) {
        File[] list = dir.listFiles();
        // listFiles gives null when the path is no folder or cannot be read, and such a folder
        // adds nothing instead of failing.
        if (list == null) return;
        // File order depends on the platform's name comparison. A folder's contents come right
        // after it, depth first.
        Arrays.sort(list);
        for (File file : list) {
            String name = caseSensitive ? file.getName() : file.getName().toLowerCase();
            boolean wanted = filter == null || filter.matches(name);
            if (file.isDirectory()) {
                if (includeDirectories && wanted) files.add(file);
                // Every folder is entered, matched or not, so the wildcards filter names at every
                // depth.
                if (recursive) collect(file, filter, recursive, includeDirectories, caseSensitive);
            } else if (wanted) {
                files.add(file);
            }
        }
    }

    public boolean hasMoreElements() {
        return next < files.size();
    }

    public Object nextElement() {
        if (!hasMoreElements()) throw new NoSuchElementException();
        return files.get(next++);
    }
}
