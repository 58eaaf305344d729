package com.elrorio.util.filter;

/** A name filter that wants every name. */
public class AcceptAllFilter implements NameFilter {

    /**
     * Never reads the name, so empty and null names match too.
     */
    public boolean matches(String name) {
        return true;
    }
}
