package com.elrorio.inet.data;

import java.util.EventObject;

/**
 * A {@link TransferClient} connected to the URL of its request.
 */
public class ConnectedEvent extends EventObject {
    private final String url;

    /**
     * The URL is kept as given, with the client as the source.
     */
    public ConnectedEvent(Object source, String url) {
        super(source);
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
