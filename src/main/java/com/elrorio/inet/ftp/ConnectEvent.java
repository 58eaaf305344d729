package com.elrorio.inet.ftp;

/**
 * Fired when the client has connected to a host.
 */
public class ConnectEvent extends BaseEntry {
    private String host;

    public ConnectEvent(Object source, String host) {
        super(source);
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    @Override
    public void dispatch(EntryVisitor visitor) {
        if (visitor == null) return;
        visitor.onConnected(this);
    }
}
