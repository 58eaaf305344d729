package com.elrorio.inet.util;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The parts of a URL. The port is the protocol's default when the URL names none.
 */
public class UrlParser {
    private final URL url;

    public UrlParser(String url) throws MalformedURLException {
        // Throws MalformedURLException for text that is no URL or names an unknown protocol.
        this.url = new URL(url);
    }

    public String getProtocol() {
        return url.getProtocol();
    }

    public String getHost() {
        return url.getHost();
    }

    public int getPort() {
        return url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
    }

    public String getPath() {
        return url.getPath();
    }

    public String getQuery() {
        // null when the URL has no query.
        return url.getQuery();
    }

    public String getFullUrl() {
        return url.toExternalForm();
    }
}
