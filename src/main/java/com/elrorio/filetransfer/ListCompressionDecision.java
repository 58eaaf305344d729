package com.elrorio.filetransfer;

import java.util.Locale;

/**
 * Files from a size on travel compressed, except those whose name extension is listed
 * (they are compressed already, as the site options' defaults in {@link CompressionDefaults} say).
 */
public class ListCompressionDecision implements CompressionDecisionService {

    private final Long sizeThreshold;
    private final String[] extensions;

    /**
     * @param sizeThreshold the size in bytes from which a file is compressed, or null for any size
     * @param extensions    the extensions, without the dot, of the files that travel as they are
     */
    public ListCompressionDecision(Long sizeThreshold, String... extensions) {
        this.sizeThreshold = sizeThreshold;
        this.extensions = extensions;
    }

    public boolean shouldCompress(String name, long size) {
        // Below the threshold a file always travels as it is: with 1024, a 1023-byte file is not
        // compressed. A null threshold sends every size on to the extension check.
        if (sizeThreshold != null && size < sizeThreshold) {
            return false;
        }
        int dot = name.lastIndexOf('.');
        // Only the text after the last dot counts, lowercased on both sides with the root locale:
        // "a.tar.GZ" matches a listed "gz".
        String extension = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
        for (String listed : extensions) {
            if (listed.toLowerCase(Locale.ROOT).equals(extension)) {
                return false;
            }
        }
        return true;
    }
}
