package com.elrorio.inet.ssh.util;

/**
 * Sizes for the SSH connection channel of a session (RFC 4254, section 5.1).
 * The setter names are the obfuscated ones the callers use.
 */
public class ConnectionParameters {

    private int windowSize;
    private int maxPacketSize;

    /** Sets the initial window size, in bytes. */
    public void c(int windowSize) {
        this.windowSize = windowSize;
    }

    /** Sets the maximum packet size, in bytes. */
    public void b(int maxPacketSize) {
        this.maxPacketSize = maxPacketSize;
    }
}
