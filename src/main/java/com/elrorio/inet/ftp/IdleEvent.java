package com.elrorio.inet.ftp;

/**
 * Fired when the connection to a host was lost.
 */
public class IdleEvent extends HostEvent {

    public IdleEvent(Object source, String host) {
        super(source, host);
    }

    @Override
    public void dispatch(EntryVisitor visitor) {
        // A null visitor makes dispatch do nothing.
        if (visitor == null) return;
        visitor.onIdle(this);
    }
}
