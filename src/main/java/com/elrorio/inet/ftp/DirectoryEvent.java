package com.elrorio.inet.ftp;

/**
 * An event about one remote directory: its name and the path it is in.
 */
public abstract class DirectoryEvent extends BaseEntry {
    private String directoryName;
    private String path;

    /**
     * Both values are stored as given; null is not rejected.
     */
    protected DirectoryEvent(Object source, String directoryName, String path) {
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
}
