package com.elrorio.util.matcher;

/**
 * The name FtpClient gives to a util.filter FilterFactory.
 */
public interface MatcherFactory {
    /**
     * May throw when the pattern can't be read; DefaultMatcherFactory never does.
     */
    NameMatcher create(String pattern) throws Exception;
}
