package com.elrorio.inet.file;

import java.io.IOException;

/**
 * A file or folder on a remote file system, named by its path there.
 */
public interface RemoteFile {

    /**
     * The path on the remote file system, not a local one.
     */
    String getPath();

    boolean exists() throws IOException;

    /**
     * The file this is called on takes the path that newName names.
     */
    void renameTo(RemoteFile newName) throws IOException;

    /** The file that this symbolic link points at. */
    RemoteFile getLinkTarget() throws IOException;
}
