/*
 * Reports a deleted remote directory by name and path, both kept in DirectoryEvent; dispatch calls
 * onDeleteDirectory and skips a null visitor.
 */
package com.elrorio.inet.ftp;

/**
 * Fired when a remote directory was deleted.
 */
public class DirectoryDeleteEvent extends DirectoryEvent {

    public DirectoryDeleteEvent(Object source, String directoryName, String path) {
        super(source, directoryName, path);
    }

    @Override
    public void dispatch(EntryVisitor visitor) {
        if (visitor == null) return;
        visitor.onDeleteDirectory(this);
    }
}
