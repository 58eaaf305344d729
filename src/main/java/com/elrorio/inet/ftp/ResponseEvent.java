package com.elrorio.inet.ftp;

/**
 * Fired when a reply is read from the server.
 */
public class ResponseEvent extends BaseEntry {
    private String response;

    public ResponseEvent(Object source, String response) {
        super(source);
        this.response = response;
    }

    public String getResponse() {
        return response;
    }

    @Override
    public void dispatch(EntryVisitor visitor) {
        // A null visitor makes dispatch do nothing instead of throwing.
        if (visitor == null) return;
        visitor.onResponse(this);
    }
}
