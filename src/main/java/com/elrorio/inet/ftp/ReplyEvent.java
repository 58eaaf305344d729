/*
 * Immutable event holding one reply string from the remote host, set at construction and also
 * exposed through getName.
 */
package com.elrorio.inet.ftp;

/** 
 * Event carrying reply data from the remote host.
 */
public class ReplyEvent extends BaseEntry {
    private String name;

    public ReplyEvent(Object source, String value) {
        super(source);
        name = value;
    }

    public String getName() {
        return name;
    }

    @Override
    public void dispatch(EntryVisitor listener) {
        // visitReply runs when the listener is non-null or when BaseEntry.debugMode is set.
        if (BaseEntry.debugMode || listener != null)
            listener.visitReply(this);
    }

    @Override
    public String toString() {
        return LABEL_PREFIX + name;
    }
// {obf.start}
    private static final String LABEL_PREFIX = 
            "".intern();
// {obf.end}
}
