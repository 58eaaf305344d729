/*
 * Accepts a File only when it is a directory whose simple name satisfies the wrapped NameFilter;
 * when the shared static FilterConfig.mode is nonzero, the name test is skipped and isDirectory
 * alone decides.
 */
package com.elrorio.file.filter;

import com.elrorio.util.Preconditions;
import com.elrorio.util.filter.NameFilter;

import java.io.File;
import java.io.FileFilter;

public class DirectoryNameFilter implements FileFilter {

    /**
     * Applied to File.getName(), never the full path; the constructor rejects null.
     */
    private final NameFilter filter;
    private static final String TO_STRING_PREFIX;

    // The text is stored XOR-encoded with a five-value key.
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 85;
                    break;
                case 1:
                    key = 104;
                    break;
                case 2:
                    key = 100;
                    break;
                case 3:
                    key = 79;
                    break;
                default:
                    key = 98;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        TO_STRING_PREFIX = new String(chars).intern();
    }

    public DirectoryNameFilter(NameFilter filter) {
        Preconditions.checkNotNull(filter);

        this.filter = filter;
    }

    public boolean accept(File file) {
        // Read once so both checks below see one value.
        int mode = FilterConfig.mode;
        boolean directory = file.isDirectory();

        if (mode == 0) {
            // Regular files and missing paths fail isDirectory and stop here, so the name filter
            // only sees directory names.
            if (!directory) {
                return false;
            }
            directory = filter.matches(file.getName());
        }

        if (mode != 0) {
            return directory;
        }

        if (directory)
            return true;
        directory = false;
        return directory;
    }

    @Override
    public String toString() {
        // The wrapped filter's own toString text sits between the prefix and the closing brace.
        return TO_STRING_PREFIX + filter + '}';
    }
}
