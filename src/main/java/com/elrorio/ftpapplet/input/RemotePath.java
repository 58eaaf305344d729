package com.elrorio.ftpapplet.input;

import java.io.File;

/**
 * A remote folder: a folder given in the local form, taken from the remote home folder. The
 * root ({@link LocalPath#getRoot()}) is the home itself.
 */
public class RemotePath {

    private final String path;

    /**
     * @param home the remote home folder ("/" separated), or null or "" for the server's root
     * @param directory the folder under the home
     */
    public RemotePath(String home, File directory) {
        // Local separators become '/', so on Windows "\pub\in" turns into "/pub/in".
        String dir = directory.getPath().replace(File.separatorChar, '/');
        // Leading slashes go so the home and folder join with one '/': home "/srv" or "/srv/" with
        // folder "/pub" gives "/srv/pub".
        while (dir.startsWith("/")) {
            dir = dir.substring(1);
        }
        // A null home counts as the server's root: folder "pub" gives "/pub".
        String base = home == null ? "" : home;
        path = base.endsWith("/") ? base + dir : base + "/" + dir;
    }

    /** @return the folder's path from the server's root, "/" separated */
    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return path;
    }
}
