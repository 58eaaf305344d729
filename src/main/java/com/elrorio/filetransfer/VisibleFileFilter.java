package com.elrorio.filetransfer;

/**
 * Filter for visible files.
 */
final class VisibleFileFilter implements FileFilter {
    public boolean accepts(FileEntry fileEntry) {
        return !fileEntry.isHidden();
    }
}
