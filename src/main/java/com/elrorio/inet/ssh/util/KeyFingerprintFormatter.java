package com.elrorio.inet.ssh.util;

/**
 * Turns a host key blob into the fingerprint text shown to and stored for the
 * user.
 */
public interface KeyFingerprintFormatter {

    String format(byte[] key);
}
