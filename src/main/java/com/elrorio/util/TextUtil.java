package com.elrorio.util;

/** The string helpers of {@link ProviderCheck}, under the name that some callers use. */
public final class TextUtil extends ProviderCheck {

    /**
     * Private constructor: only the inherited static helpers are meant to be used.
     */
    private TextUtil() {
    }
}
