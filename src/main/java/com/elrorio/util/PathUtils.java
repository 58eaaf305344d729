package com.elrorio.util;

/** The path helpers of {@link PathUtil}, under the name that some callers use. */
public final class PathUtils extends PathUtil {

    /**
     * Private constructor: only the inherited static methods are meant to be used.
     */
    private PathUtils() {
    }
}
