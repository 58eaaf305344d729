package com.elrorio.util.filter;

import com.elrorio.file.filter.WildcardNameFilter;

/** Reads the text as a wildcard pattern: {@code *} for any run of characters, {@code ?} for one. */
public class DefaultFilterFactory implements FilterFactory {

    /**
     * Declares no checked exception, so callers holding this type need no handler.
     */
    public NameFilter create(String pattern) {
        return new WildcardNameFilter(pattern);
    }
}
