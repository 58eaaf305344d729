package com.elrorio.inet.net;

import com.elrorio.inet.util.UrlParser;

import java.net.MalformedURLException;

/**
 * The name TransferClient uses for {@link UrlParser}.
 */
public class UrlParts extends UrlParser {

    /**
     * Adds nothing; parsing and its failures belong to the parser.
     */
    public UrlParts(String url) throws MalformedURLException {
        super(url);
    }
}
