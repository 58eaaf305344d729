package com.elrorio.inet.file;

/**
 * The kind of a file system entry.
 */
public enum FileType {
    REGULAR,
    DIRECTORY,
    SYMLINK,
    SPECIAL,
    /**
     * The kind used when none of the others is known to fit.
     */
    UNKNOWN
}
