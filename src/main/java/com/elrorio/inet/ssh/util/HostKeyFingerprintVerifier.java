/*
 * Decides whether a host can be trusted by turning its presented key bytes into a fingerprint
 * string with a KeyFingerprintFormatter and looking that string up under the host's address in an
 * SshHostKeys store. verify returns quietly on a match and throws VerificationException otherwise,
 * so stored keys must be in exactly the text form the formatter produces.
 */
package com.elrorio.inet.ssh.util;

import com.elrorio.util.Preconditions;

import java.net.InetAddress;

public class HostKeyFingerprintVerifier implements HostKeyVerifier {

    private static final int[] STRING_KEY = { 38, 9, 120, 44, 103 };
    private static final String TO_STRING_SEPARATOR = decode("");
    private static final String TO_STRING_PREFIX = decode("");

    private final KeyFingerprintFormatter formatter;
    private final SshHostKeys knownKeys;

    public HostKeyFingerprintVerifier(KeyFingerprintFormatter formatter, SshHostKeys knownKeys) {
        Preconditions.checkNotNull(formatter);
        this.formatter = formatter;
        Preconditions.checkNotNull(knownKeys);
        this.knownKeys = knownKeys;
    }

    public HostKeyFingerprintVerifier(SshHostKeys knownKeys) {
        // Defaults to the OpenSSH formatter, which produces a colon-separated MD5 hex fingerprint.
        this(new OpenSSHFingerprintFormatter(), knownKeys);
    }

    public void verify(InetAddress host, byte[] key) throws VerificationException {
        String fingerprint = formatter.format(key);
        if (!knownKeys.isKnownKey(host, fingerprint)) throw new VerificationException();
    }
    
    /**
     * Returns the live store rather than a copy, so keys added to it later change what verify
     * accepts.
     */
    public SshHostKeys getKnownKeys() {
        return knownKeys;
    }

    public String toString() {
        return TO_STRING_PREFIX + formatter + TO_STRING_SEPARATOR +
               knownKeys + '}';
    }

    // Strings are stored XOR-encoded with a repeating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ STRING_KEY[i % 5]);
        }
        return new String(chars).intern();
    }

}
