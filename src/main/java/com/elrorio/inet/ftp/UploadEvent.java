/*
 * Carries the details of one uploaded file (name, directory, group, size and timestamp), fixed at
 * construction, and hands itself to an EntryVisitor through dispatch, which calls onUpload.
 */
package com.elrorio.inet.ftp;

/**
 * Fired when a file was uploaded.
 */
public class UploadEvent extends BaseEntry {
    private String name;
    private String directory;
    private String group;
    private long size;
    private long timestamp;

    public UploadEvent(Object source, String name, String directory, String group, long size, long timestamp) {
        super(source);
        this.name = name;
        this.directory = directory;
        this.group = group;
        this.size = size;
        this.timestamp = timestamp;
    }

    public String getName() {
        return name;
    }

    public String getDirectory() {
        return directory;
    }

    public String getGroup() {
        return group;
    }

    public long getSize() {
        return size;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public void dispatch(EntryVisitor visitor) {
        // A null visitor is ignored, so dispatch does nothing instead of failing.
        if (visitor == null) return;
        visitor.onUpload(this);
    }
}
