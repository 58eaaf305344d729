/*
 * Event reporting a failed listing operation. It carries the source, a payload, a text tag and the
 * exception, all fixed at construction.
 */
package com.elrorio.inet.ftp;

import java.util.EventObject;

public class ListingErrorEvent extends EventObject {
    private Exception error;
    private Object source;
    private Object payload;
    private String tag;


    public ListingErrorEvent(Object source, Object payload, String tag, Exception error) {
        // EventObject rejects a null source with IllegalArgumentException, so callers must pass a
        // non-null source.
        super(source);
        this.source = source;
        this.payload = payload;
        this.tag = tag;
        this.error = error;
    }


    public Exception getError() {
        return error;
    }


    public Object getSource() {
        return source;
    }


    public Object getPayload() {
        return payload;
    }


    public String getTag() {
        return tag;
    }
}
