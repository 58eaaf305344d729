/*
 * Accepts only file entries whose selected flag is false.
 */
package com.elrorio.filetransfer;

/**
 * Filter for visible files.
 */
final class VisibleFileFilter implements FileFilter {
    public boolean accept(FileEntry fileEntry) {
        return !fileEntry.isSelected();
    }
}
