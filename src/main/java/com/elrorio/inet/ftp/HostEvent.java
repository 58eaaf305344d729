package com.elrorio.inet.ftp;

/**
 * An event about the connection to one host.
 */
public abstract class HostEvent extends BaseEntry {
    private String host;

    /**
     * The host is stored as given for getHost.
     */
    protected HostEvent(Object source, String host) {
        super(source);
        this.host = host;
    }

    public String getHost() {
        return host;
    }
}
