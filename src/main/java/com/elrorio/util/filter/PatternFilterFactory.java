package com.elrorio.util.filter;

/** The wildcard filters of {@link DefaultFilterFactory}, under the name that some callers use. */
public class PatternFilterFactory extends DefaultFilterFactory {
}
