package com.elrorio.inet.header;

/**
 * Opaque flag read by {@link MimeWordCodec}; nothing assigns it.
 */
public class HeaderFlags {
    /**
     * Static, so a single value is shared across the whole program.
     */
    public static boolean tamperFlag;
}
