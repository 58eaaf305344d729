package com.elrorio.util.filter;

/** Makes a name filter from the text a user typed. */
public interface FilterFactory {

    /**
     * May throw when the text is no valid pattern; the exception type depends on the
     * implementation.
     */
    NameFilter create(String pattern) throws Exception;
}
