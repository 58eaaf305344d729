package com.elrorio.filetransfer;

/** What of an AFTP session is secured: nothing, or the control connection by TLS. */
public enum SecurityMode {
    /**
     * These numbers are what the tunnel is told, so changing them changes what it is asked for.
     */
    NO_PROTECTION(0),
    CONTROL_PROTECTION(1);

    /** the number the tunnel is told */
    public final int mode;

    SecurityMode(int mode) {
        this.mode = mode;
    }
}
