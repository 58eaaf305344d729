package com.elrorio.inet.address;

/**
 * One mail address of an address-list header: {@code personal <address>} or a bare address.
 */
public class Address {
    private final String personal;
    private final String address;

    public Address(String text) {
        text = text.trim();
        int open = text.lastIndexOf('<');
        int close = text.lastIndexOf('>');
        // Without a '<' before a '>', the whole trimmed text is the address and personal is null.
        if (open != -1 && close > open) {
            personal = text.substring(0, open).trim();
            address = text.substring(open + 1, close).trim();
        } else {
            personal = null;
            address = text;
        }
    }

    public String getPersonal() {
        return personal;
    }

    public String getAddress() {
        return address;
    }
}
