/*
 * Immutable event holding one status message set at construction; dispatch passes it to
 * visitStatus when the listener is non-null or when BaseEntry.debugMode is set.
 */
package com.elrorio.inet.ftp;

/**
 * Event carrying a status message.
 */
public class StatusEvent extends BaseEntry {
    private String name;

    public StatusEvent(Object source, String value) {
        super(source);
        name = value;
    }

    public String getName() {
        return name;
    }

    @Override
    public void dispatch(EntryVisitor listener) {
        if (BaseEntry.debugMode || listener != null)
            listener.visitStatus(this);
    }
}
