/*
 * Builds name matchers by creating a wildcard filter and adapting it to NameMatcher.
 */
package com.elrorio.util.matcher;

import com.elrorio.util.filter.DefaultFilterFactory;
import com.elrorio.util.filter.NameFilter;

/**
 * MatcherFactory over util.filter's DefaultFilterFactory (wildcard patterns).
 */
public class DefaultMatcherFactory implements MatcherFactory {
    private final DefaultFilterFactory factory = new DefaultFilterFactory();

    public NameMatcher create(String pattern) {
        NameFilter filter = factory.create(pattern);
        // The method reference keeps the filter as the matcher's only state.
        return filter::matches;
    }
}
