/*
 * Wraps input and output streams so that data passing through is encrypted or decrypted with one
 * fixed algorithm name and key. Each of the four wrapping methods builds its own Cipher through
 * createCipher, in encrypt or decrypt mode, and hands it to the matching javax.crypto stream. Any
 * failure while setting up the cipher is rethrown as a StreamCipherException. Because every call
 * gets a new Cipher, separate wrapped streams never share cipher state.
 */
package com.elrorio.d.stream;

import com.elrorio.util.Validation;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherStreams implements StreamCipher {

    // constants
    private static final String transformationFormat;

    // properties
    private final String algorithm;
    /**
     * Raw key bytes, used for each cipher this instance creates.
     */
    private final byte[] key;

    public CipherStreams(String algorithm, byte[] key) {
        Validation.checkNotNull((Object) algorithm);
        this.algorithm = algorithm;
        Validation.checkNotNull(key);
        this.key = key;
    }

    // StreamCipher implementation

    public InputStream encryptInput(InputStream input) throws IOException {
        try {
            // Mode 1 is Cipher.ENCRYPT_MODE; the decrypt variants pass 2, Cipher.DECRYPT_MODE.
            Cipher cipher = createCipher(1);
            return new CipherInputStream(input, cipher);
        } catch (Exception e) {
            throw new StreamCipherException(e);
        }
    }

    public InputStream decryptInput(InputStream input) throws IOException {
        try {
            Cipher cipher = createCipher(2);
            return new CipherInputStream(input, cipher);
        } catch (Exception e) {
            throw new StreamCipherException(e);
        }
    }

    public OutputStream encryptOutput(OutputStream output) throws IOException {
        try {
            Cipher cipher = createCipher(1);
            return new CipherOutputStream(output, cipher);
        } catch (Exception e) {
            throw new StreamCipherException(e);
        }
    }

    public OutputStream decryptOutput(OutputStream output) throws IOException {
        try {
            Cipher cipher = createCipher(2);
            return new CipherOutputStream(output, cipher);
        } catch (Exception e) {
            throw new StreamCipherException(e);
        }
    }

    // other methods

    private Cipher createCipher(int mode) throws Exception {
        // The algorithm name is formatted into the transformation and also names the SecretKeySpec
        // key type, so the key length must be one the algorithm accepts or init fails.
        Cipher cipher = Cipher.getInstance(String.format(transformationFormat, algorithm));
        // The IV array is sized from the cipher's block size and created fresh in each call, so
        // the encrypting and decrypting sides build the same IV without it being stored.
        byte[] iv = new byte[cipher.getBlockSize()];
        Key key = new SecretKeySpec(this.key, algorithm);
        cipher.init(mode, key, new IvParameterSpec(iv));
        return cipher;
    }

    // decodes the cipher transformation format
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 68; break;
                case 1: key = 27; break;
                case 2: key = 87; break;
                case 3: key = 39; break;
                default: key = 57; break;
            }
            chars[i] ^= key;
        }

        transformationFormat = new String(chars).intern();
    }
}
