package com.elrorio.inet.ssh.util.keyreader;

import com.elrorio.util.Preconditions;

import java.security.Key;
import java.util.Arrays;

import javax.crypto.spec.SecretKeySpec;

/**
 * A key factory over key and IV bytes that a key derivation function has
 * already made. An IV shorter than asked for is padded with zeros.
 */
public class KeyMaterial implements IKeyFactory {

    private final byte[] key;
    private final byte[] iv;

    public KeyMaterial(byte[] key, byte[] iv) {
        Preconditions.checkNotNull(key);
        Preconditions.checkNotNull(iv);
        this.key = key.clone();
        this.iv = iv.clone();
    }

    public Key createKey(String algorithm, int keyLength) {
        return new SecretKeySpec(key, 0, keyLength, algorithm);
    }

    public byte[] createIv(int length) {
        return Arrays.copyOf(iv, length);
    }
}
