package com.elrorio.util.matcher;

import com.elrorio.util.filter.AcceptAllFilter;

/**
 * util.filter's AcceptAllFilter under the name FtpClient gives it.
 */
public class AcceptAllMatcher extends AcceptAllFilter implements NameMatcher {
}
