package com.elrorio.inet.ssh.util;

/**
 * Sizes for the SSH connection channel of a session (RFC 4254, section 5.1).
 */
public class ConnectionParameters {

    private int windowSize;
    private int maxPacketSize;

    /** Sets the initial window size, in bytes. */
    public void setWindowSize(int windowSize) {
        this.windowSize = windowSize;
    }

    /** Sets the maximum packet size, in bytes. */
    public void setMaxPacketSize(int maxPacketSize) {
        this.maxPacketSize = maxPacketSize;
    }
}
