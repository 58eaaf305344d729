package com.elrorio.util.regex;

import com.elrorio.file.filter.RegexNameFilter;
import com.elrorio.util.filter.NameFilter;

import java.util.regex.Pattern;

/** Makes a filter that accepts the names matching the whole regular expression. */
public class DefaultRegexFactory implements RegexFactory {

    /**
     * A malformed pattern throws PatternSyntaxException from Pattern.compile; it is not caught
     * here.
     */
    public NameFilter create(String pattern) {
        return new RegexNameFilter(Pattern.compile(pattern));
    }
}
