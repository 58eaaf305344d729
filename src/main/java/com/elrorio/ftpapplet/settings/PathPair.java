package com.elrorio.ftpapplet.settings;

import com.elrorio.ftpapplet.input.RemotePath;

/** Two remote folders: the one a login opens first, and the one to fall back on. */
public class PathPair {

    private final RemotePath first;
    private final RemotePath second;

    /**
     * Both folders are kept as given and never change after construction.
     */
    public PathPair(RemotePath first, RemotePath second) {
        this.first = first;
        this.second = second;
    }

    public RemotePath getFirst() {
        return first;
    }
}
