/*
 * Counterpart of the directory filter: accepts a File only when isFile is true and its simple name
 * satisfies the wrapped NameFilter; a nonzero FilterConfig.mode skips the name test.
 */
package com.elrorio.file.filter;

import com.elrorio.util.Preconditions;
import com.elrorio.util.filter.NameFilter;

import java.io.File;
import java.io.FileFilter;

public class FileNameFilter implements FileFilter {

    /**
     * Tested against File.getName(); the constructor rejects null.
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
                    key = 96;
                    break;
                case 1:
                    key = 51;
                    break;
                case 2:
                    key = 112;
                    break;
                case 3:
                    key = 57;
                    break;
                default:
                    key = 108;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        TO_STRING_PREFIX = new String(chars).intern();
    }

    public FileNameFilter(NameFilter filter) {
        Preconditions.checkNotNull(filter);

        this.filter = filter;
    }

    public boolean accept(File file) {
        // Read once so both checks below see one value.
        int mode = FilterConfig.mode;
        boolean plainFile = file.isFile();

        if (mode == 0) {
            // isFile is false both for directories and for paths that do not exist, so both are
            // rejected before the name test runs.
            if (!plainFile) {
                return false;
            }
            plainFile = filter.matches(file.getName());
        }

        if (mode != 0) {
            return plainFile;
        }

        if (plainFile)
            return true;
        plainFile = false;
        return plainFile;
    }

    @Override
    public String toString() {
        // The wrapped filter's toString appears between the prefix and the closing brace.
        return TO_STRING_PREFIX + filter + '}';
    }
}
