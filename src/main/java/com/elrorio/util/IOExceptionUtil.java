package com.elrorio.util;

import java.io.IOException;

/** Turns any throwable into an {@link IOException}. */
public final class IOExceptionUtil {

    private IOExceptionUtil() {
    }

    /** Returns {@code th} itself when it is an IOException, else an IOException caused by it. */
    public static IOException wrap(Throwable th) {
        // An IOException comes back as it is, so a FileNotFoundException stays one.
        return th instanceof IOException ? (IOException) th : new IOException(th);
    }
}
