package com.elrorio.inet.ftp;

/**
 * Fired when the connection to a host was lost.
 */
public class IdleEvent extends BaseEntry {
    private String host;

    public IdleEvent(Object source, String host) {
        super(source);
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    @Override
    public void dispatch(EntryVisitor visitor) {
        if (visitor == null) return;
        visitor.onIdle(this);
    }
}
