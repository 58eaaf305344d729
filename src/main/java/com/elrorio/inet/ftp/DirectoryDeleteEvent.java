package com.elrorio.inet.ftp;

/**
 * Fired when a remote directory was deleted.
 */
public class DirectoryDeleteEvent extends BaseEntry {
    private String directoryName;
    private String path;

    public DirectoryDeleteEvent(Object source, String directoryName, String path) {
        super(source);
        this.directoryName = directoryName;
        this.path = path;
    }

    public String getDirectoryName() {
        return directoryName;
    }

    public String getPath() {
        return path;
    }

    @Override
    public void dispatch(EntryVisitor visitor) {
        if (visitor == null) return;
        visitor.onDeleteDirectory(this);
    }
}
