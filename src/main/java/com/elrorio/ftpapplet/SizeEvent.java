package com.elrorio.ftpapplet;

import java.io.File;
import java.util.EventObject;

/** The total size of the files under a folder, as {@link FolderSizeCalculator} worked it out. */
public class SizeEvent extends EventObject {

    private final long size;

    public SizeEvent(File root, long size) {
        // The folder is the event's source, which getRoot casts back. EventObject throws
        // IllegalArgumentException for a null source.
        super(root);
        this.size = size;
    }

    public File getRoot() {
        return (File) getSource();
    }

    public long getSize() {
        return size;
    }
}
