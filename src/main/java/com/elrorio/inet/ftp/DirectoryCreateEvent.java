package com.elrorio.inet.ftp;

/**
 * Fired when a remote directory was created.
 */
public class DirectoryCreateEvent extends BaseEntry {
    private String directoryName;
    private String path;

    public DirectoryCreateEvent(Object source, String directoryName, String path) {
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
        visitor.onCreateDirectory(this);
    }
}
