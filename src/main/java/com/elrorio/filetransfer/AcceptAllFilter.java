package com.elrorio.filetransfer;

/**
 * A {@link FileFilter} that accepts every entry.
 */
final class AcceptAllFilter implements FileFilter {

    /**
     * The entry is never looked at, so null is accepted too.
     */
    public boolean accept(FileEntry entry) {
        return true;
    }
}
