package com.elrorio.inet.ssh.util;

import java.net.InetAddress;

/**
 * Decides whether a server's host key is accepted for a host.
 */
public interface HostKeyVerifier {

    /**
     * @param host the host connected to.
     * @param key the host key blob the server sent.
     * @throws VerificationException if the key is not accepted.
     */
    void verify(InetAddress host, byte[] key) throws VerificationException;
}
