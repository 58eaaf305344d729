package com.elrorio.util.regex;

import com.elrorio.util.filter.FilterFactory;

/** Makes name filters from regular expressions. */
public interface RegexFactory extends FilterFactory {
}
