package com.elrorio.inet.ssh.transport.keyformat;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * A public key algorithm of the SSH transport (RFC 4253, section 6.6): the
 * wire form of its keys and signatures, and signing with it.
 */
public abstract class KeyFormat {

    private final String algorithm;

    /**
     * algorithm is the public key algorithm name, as in the host key name-list.
     */
    protected KeyFormat(String algorithm) {
        this.algorithm = algorithm;
    }

    /**
     * The host key name-list entry that selects this format.
     */
    public String getAlgorithm() {
        return algorithm;
    }

    /** Reads a public key from its SSH blob. */
    public abstract PublicKey getKeyFrom(byte[] blob) throws KeyFormatException;

    /** Writes a public key as its SSH blob. */
    public abstract byte[] format(PublicKey key) throws KeyFormatException;

    /** Turns an SSH signature blob into the form that <code>verifySignature</code> takes. */
    public abstract byte[] getSignatureFrom(byte[] sigBlob) throws KeyFormatException;

    /** Signs <code>data</code> and returns the SSH signature blob. */
    public abstract byte[] sign(byte[] data, PrivateKey key) throws KeyFormatException;

    /** Throws unless <code>sig</code> is a valid signature of <code>data</code> by <code>key</code>. */
    public abstract void verifySignature(byte[] sig, byte[] data, PublicKey key) throws KeyFormatException;

    public abstract KeyPair generateKeyPair() throws KeyFormatException;

    public static boolean flag;
}
