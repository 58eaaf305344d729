package com.elrorio.util.regex;

import com.elrorio.file.filter.FileNameFilter;
import com.elrorio.util.filter.NameFilter;

/** {@link FileNameFilter}, under the name that AftpFileTransfer uses: plain files whose names the filter accepts. */
public class RegexFilter extends FileNameFilter {

    /**
     * Adds no behaviour of its own; all of it is FileNameFilter's.
     */
    public RegexFilter(NameFilter filter) {
        super(filter);
    }
}
