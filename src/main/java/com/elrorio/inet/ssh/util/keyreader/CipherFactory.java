package com.elrorio.inet.ssh.util.keyreader;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

/**
 * Makes the ciphers that key files are encrypted with, by the names the files
 * give them: SSH cipher names (RFC 4253, OpenSSH, PuTTY, ssh.com) and the
 * OpenSSL names of PEM "DEK-Info" headers.
 */
public class CipherFactory {

    // name, JCA transformation, key length, IV length
    private static final Object[][] CIPHERS = {
        { "3des-cbc",     "DESede/CBC/NoPadding",    24, 8 },
        { "aes128-cbc",   "AES/CBC/NoPadding",       16, 16 },
        { "aes192-cbc",   "AES/CBC/NoPadding",       24, 16 },
        { "aes256-cbc",   "AES/CBC/NoPadding",       32, 16 },
        { "aes128-ctr",   "AES/CTR/NoPadding",       16, 16 },
        { "aes192-ctr",   "AES/CTR/NoPadding",       24, 16 },
        { "aes256-ctr",   "AES/CTR/NoPadding",       32, 16 },
        { "DES-EDE3-CBC", "DESede/CBC/PKCS5Padding", 24, 8 },
        { "AES-128-CBC",  "AES/CBC/PKCS5Padding",    16, 16 },
        { "AES-192-CBC",  "AES/CBC/PKCS5Padding",    24, 16 },
        { "AES-256-CBC",  "AES/CBC/PKCS5Padding",    32, 16 },
    };

    public Cipher createDecipher(String algorithm, IKeyFactory keyFactory) throws GeneralSecurityException {
        return create(Cipher.DECRYPT_MODE, algorithm, keyFactory);
    }

    public Cipher createEncipher(String algorithm, IKeyFactory keyFactory) throws GeneralSecurityException {
        return create(Cipher.ENCRYPT_MODE, algorithm, keyFactory);
    }

    public int getKeyLength(String algorithm) throws NoSuchAlgorithmException {
        return (Integer) find(algorithm)[2];
    }

    public int getIvLength(String algorithm) throws NoSuchAlgorithmException {
        return (Integer) find(algorithm)[3];
    }

    private Cipher create(int mode, String algorithm, IKeyFactory keyFactory) throws GeneralSecurityException {
        Object[] entry = find(algorithm);
        String transformation = (String) entry[1];
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(mode,
                    keyFactory.createKey(transformation.substring(0, transformation.indexOf('/')), (Integer) entry[2]),
                    new IvParameterSpec(keyFactory.createIv((Integer) entry[3])));
        return cipher;
    }

    private static Object[] find(String algorithm) throws NoSuchAlgorithmException {
        for (Object[] entry : CIPHERS) {
            if (entry[0].equals(algorithm)) return entry;
        }
        throw new NoSuchAlgorithmException("unsupported key file cipher: " + algorithm);
    }
}
