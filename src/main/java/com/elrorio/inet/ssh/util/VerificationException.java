package com.elrorio.inet.ssh.util;

/**
 * Thrown when a host key is not accepted.
 */
public class VerificationException extends Exception {

    public VerificationException() {
    }
}
