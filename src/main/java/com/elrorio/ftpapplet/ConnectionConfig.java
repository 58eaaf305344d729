package com.elrorio.ftpapplet;

/**
 * The settings of a remote site that the remote listing and the connect read: the name
 * filter, the local pane's start folder after a connect, and a remote folder to make
 * on the next connect. Nothing sets the last two until site settings are joined.
 */
public class ConnectionConfig {

    /**
     * Null means remote names are not filtered.
     */
    private String filter;
    private String startPath;
    /**
     * A folder to make on the next connect; null for none.
     */
    private String remoteDir;

    /** @return the pattern that remote file names must match, or null for none */
    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    /**
     * Null until some code assigns it; no setter exists here.
     */
    public String getStartPath() {
        return startPath;
    }

    public String getRemoteDir() {
        return remoteDir;
    }

    public void setRemoteDir(String remoteDir) {
        this.remoteDir = remoteDir;
    }
}
