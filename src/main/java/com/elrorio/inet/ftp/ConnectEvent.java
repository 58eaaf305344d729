package com.elrorio.inet.ftp;

/**
 * Fired when the client has connected to a host.
 */
public class ConnectEvent extends HostEvent {

    public ConnectEvent(Object source, String host) {
        super(source, host);
    }

    @Override
    public void dispatch(EntryVisitor visitor) {
        // A null visitor makes dispatch do nothing.
        if (visitor == null) return;
        visitor.onConnected(this);
    }
}
