/*
 * Derives symmetric keys from a passphrase for the SSH.com key format. The constructor encodes the
 * passphrase once with a fixed charset and keeps only those bytes. createKey fills a buffer padded
 * up to a multiple of 16 bytes one block at a time, with each block being the digest of the
 * passphrase followed by all key bytes produced so far, and returns the first keyLength bytes as a
 * SecretKeySpec. createIv returns an all-zero vector of the requested length. Failures in encoding
 * or digest setup surface as RuntimeException carrying only the original message.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.util.Preconditions;
import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.spec.SecretKeySpec;

public class KeyFactory implements IKeyFactory {

    private static final String ivLengthError = decode("");

    private static final String charsetName = decode("");

    private static final String digestAlgorithm = decode("");

    /**
     * Number of bytes taken from each digest and the unit the key buffer is rounded up to; a
     * digest shorter than this makes the copy in createKey throw, which is rethrown as
     * RuntimeException.
     */
    private static final int blockSize = 16;

    private final byte[] passphraseBytes;

    // XOR-decodes an embedded string constant
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 36;
                    break;
                case 1:
                    key = 14;
                    break;
                case 2:
                    key = 7;
                    break;
                case 3:
                    key = 124;
                    break;
                default:
                    key = 111;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public KeyFactory(String passphrase) {
        Preconditions.checkNotNull((Object) passphrase);
        try {
            passphraseBytes = passphrase.getBytes(charsetName);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public String getPassphrase() {
        try {
            return new String(passphraseBytes, charsetName);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public Key createKey(String algorithm, int keyLength) {
        try {
            MessageDigest digest = MessageDigest.getInstance(digestAlgorithm);
            byte[] keyBytes = new byte[paddedLength(keyLength)];

            // Example for keyLength 24: the buffer is 32 bytes, so block 0 is the digest of the
            // passphrase and block 16 is the digest of the passphrase plus the first 16 bytes; the
            // loop ends once fewer than 16 bytes remain.
            for (int pos = 0; pos <= keyBytes.length - blockSize; pos += blockSize) {
                digest.update(passphraseBytes);
                digest.update(keyBytes, 0, pos);
                // digest() resets the MessageDigest, so each block starts from a fresh hash.
                System.arraycopy(digest.digest(), 0, keyBytes, pos, blockSize);
                if (SSHComFormat.controlFlag) {
                    break;
                }
            }
            // Only the first keyLength bytes form the key; a keyLength that is negative or larger
            // than the buffer makes SecretKeySpec throw, which is rethrown as RuntimeException.
            return new SecretKeySpec(keyBytes, 0, keyLength, algorithm);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public byte[] createIv(int length) {
        // Negative lengths are rejected with the shared message, and zero yields an empty array.
        Preconditions.checkAtLeast(length, 0L, ivLengthError);
        return new byte[length];
    }

    private int paddedLength(int length) {
        if (!SSHComFormat.controlFlag) {
            // Lengths below one block, including zero and negative values, are raised to 16.
            length = length > blockSize ? length : blockSize;
        }
        int remainder = length % blockSize;
        if (SSHComFormat.controlFlag) {
            return remainder;
        }
        // Example: 20 has remainder 4 and becomes 32, while 32 stays 32.
        if (remainder != 0) {
            length += blockSize - remainder;
        }
        return length;
    }

}
