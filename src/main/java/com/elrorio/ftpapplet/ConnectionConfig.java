package com.elrorio.ftpapplet;

/** The settings of a remote site that the remote listing reads. */
public class ConnectionConfig {

    private String filter;

    /** @return the pattern that remote file names must match, or null for none */
    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }
}
