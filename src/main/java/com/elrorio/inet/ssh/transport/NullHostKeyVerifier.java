package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.util.HostKeyVerifier;

import java.net.InetAddress;

/**
 * A <code>HostKeyVerifier</code> that accepts every host key.
 */
public class NullHostKeyVerifier implements HostKeyVerifier {

    /**
     * Never throws, so every host key passes, including a changed one.
     */
    public void verify(InetAddress host, byte[] key) {
    }
}
