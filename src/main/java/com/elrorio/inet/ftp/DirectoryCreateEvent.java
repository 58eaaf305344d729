/*
 * Reports a created remote directory by name and path, both kept in DirectoryEvent; dispatch calls
 * onCreateDirectory and skips a null visitor.
 */
package com.elrorio.inet.ftp;

/**
 * Fired when a remote directory was created.
 */
public class DirectoryCreateEvent extends DirectoryEvent {

    public DirectoryCreateEvent(Object source, String directoryName, String path) {
        super(source, directoryName, path);
    }

    @Override
    public void dispatch(EntryVisitor visitor) {
        if (visitor == null) return;
        visitor.onCreateDirectory(this);
    }
}
