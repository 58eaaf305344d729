package com.elrorio.util.matcher;

import com.elrorio.util.filter.NameFilter;

/**
 * The name FtpClient gives to a util.filter NameFilter.
 */
public interface NameMatcher extends NameFilter {
}
