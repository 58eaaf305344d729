/*
 * Reports a change of the remote working directory, carrying the directory string given at
 * construction; dispatch hands it to onChangeDirectory and ignores a null visitor.
 */
package com.elrorio.inet.ftp;

/**
 * Fired when the remote working directory has changed.
 */
public class DirectoryChangeEvent extends BaseEntry {
    private String directory;

    public DirectoryChangeEvent(Object source, String directory) {
        super(source);
        this.directory = directory;
    }

    public String getDirectory() {
        return directory;
    }

    @Override
    public void dispatch(EntryVisitor visitor) {
        if (visitor == null) return;
        visitor.onChangeDirectory(this);
    }
}
