package com.elrorio.inet.file;

/**
 * What a file is opened for.
 */
public enum FileAccess {
    /**
     * READ_WRITE opens the file both ways; the other two open it one way only.
     */
    READ,
    WRITE,
    READ_WRITE
}
