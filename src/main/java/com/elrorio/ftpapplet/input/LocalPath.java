package com.elrorio.ftpapplet.input;

import java.io.File;

/** Folders given in the local form ({@link File}) for a {@link RemotePath}. */
public final class LocalPath {

    /**
     * Only static members, so the class is never instantiated.
     */
    private LocalPath() {
    }

    /** @return the root, which under a remote home is the home itself */
    public static File getRoot() {
        // A path of one separator alone names the file system's root.
        return new File(File.separator);
    }
}
