/*
 * Event carrying a source, a payload object and a text tag, all fixed at construction. The source
 * is also kept in its own field, which getSource returns.
 */
package com.elrorio.inet.ftp;

import java.util.EventObject;

public class ListingEvent extends EventObject {
    private Object source;
    private Object payload;
    private String tag;


    public ListingEvent(Object source, Object payload, String tag) {
        super(source);
        this.source = source;
        this.payload = payload;
        this.tag = tag;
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
