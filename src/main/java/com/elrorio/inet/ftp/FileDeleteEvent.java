/*
 * Reports a deleted remote file by its name and the path it was in, both fixed at construction;
 * dispatch hands the event to onDeleteFile and does nothing for a null visitor.
 */
package com.elrorio.inet.ftp;

/**
 * Fired when a remote file was deleted.
 */
public class FileDeleteEvent extends BaseEntry {
    private String fileName;
    private String path;

    public FileDeleteEvent(Object source, String fileName, String path) {
        super(source);
        this.fileName = fileName;
        this.path = path;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPath() {
        return path;
    }

    @Override
    public void dispatch(EntryVisitor visitor) {
        if (visitor == null) return;
        visitor.onDeleteFile(this);
    }
}
