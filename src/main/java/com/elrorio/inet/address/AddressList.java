package com.elrorio.inet.address;

import com.elrorio.inet.mime.HeaderTokenizer;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The addresses of an address-list header (To, Cc, From...), split by {@link HeaderTokenizer}.
 */
public class AddressList {
    private final Vector addresses = new Vector();

    public AddressList(String header) {
        // Addresses keep the header's order, and Address parses each token's text.
        Enumeration tokens = new HeaderTokenizer(header).getTokens();
        while (tokens.hasMoreElements()) {
            addresses.addElement(new Address(tokens.nextElement().toString()));
        }
    }

    public Enumeration getAddresses() {
        return addresses.elements();
    }
}
