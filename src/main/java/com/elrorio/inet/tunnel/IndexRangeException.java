/*
 * An IOException carrying a lower and an upper int bound, both kept in public fields and formatted
 * into its message.
 */
package com.elrorio.inet.tunnel;

import java.io.IOException;

public class IndexRangeException extends IOException {

    public final int lower;
    public final int upper;

    public IndexRangeException(int lower, int upper) {
        super(String.format(formatMessage, lower, upper));
        this.lower = lower;
        this.upper = upper;
    }

    private static final String formatMessage = "";

}
