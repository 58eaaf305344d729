package com.elrorio.inet.ssh.transport;

import java.security.MessageDigest;

/**
 * What a key exchange yields (RFC 4253, section 7.2): the shared secret K
 * (mpint-encoded), the exchange hash H and the hash function of the exchange,
 * from which the session keys are made.
 */
public class KeyCreator {

    private final byte[] sharedSecret;
    private final byte[] exchangeHash;
    private final MessageDigest digest;

    /**
     * The arrays and the digest are stored as passed, so later changes by the caller show through
     * here.
     */
    public KeyCreator(byte[] sharedSecret, byte[] exchangeHash, MessageDigest digest) {
        this.sharedSecret = sharedSecret;
        this.exchangeHash = exchangeHash;
        this.digest = digest;
    }
}
