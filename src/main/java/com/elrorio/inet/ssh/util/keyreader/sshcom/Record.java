/*
 * Holds one key entry from an SSH.com key file: the key algorithm name, the name of the cipher
 * that protects it, a map of named comments, and the raw key pair bytes. The constructor copies
 * the map and the byte array, and getKeyPairData hands out a fresh copy on each call, so callers
 * cannot change the stored bytes. decrypt and encrypt run the key bytes through a cipher built
 * from the supplied CipherFactory and IKeyFactory and return a new Record, leaving this one
 * unchanged; the decrypted result is tagged with NO_ENCRYPTION. Cipher failures are reported as
 * FormatException with the original message.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.util.Preconditions;
import com.elrorio.inet.ssh.util.keyreader.CipherFactory;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Record {

    /**
     * Encryption name that marks a record whose key bytes are in the clear; isEncrypted compares
     * against it without regard to case.
     */
    public static final String NO_ENCRYPTION = decode("");

    private final String algorithm;

    private final String encryptionAlgorithm;

    private final Map comments;

    private final byte[] keyPairData;

    // XOR-decodes an embedded string constant
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 13;
                    break;
                case 1:
                    key = 123;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 107;
                    break;
                default:
                    key = 89;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public Record(String algorithm, String encryptionAlgorithm, Map comments, byte[] keyPairData) {
        Preconditions.checkNotNull((Object) algorithm);
        Preconditions.checkNotNull((Object) encryptionAlgorithm);
        Preconditions.checkNotNull(comments);
        Preconditions.checkNotNull(keyPairData);

        this.algorithm = algorithm;
        this.encryptionAlgorithm = encryptionAlgorithm;
        this.comments = new HashMap(comments);
        this.keyPairData = keyPairData.clone();
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public boolean isEncrypted() {
        // With controlFlag clear, a record counts as encrypted exactly when its cipher name
        // differs from NO_ENCRYPTION, compared case-insensitively.
        boolean encrypted = encryptionAlgorithm.equalsIgnoreCase(NO_ENCRYPTION);
        if (!SSHComFormat.controlFlag) {
            encrypted = !encrypted;
        }
        return encrypted;
    }

    public String getEncryptionAlgorithm() {
        return encryptionAlgorithm;
    }

    public String getComment(String commentName) {
        // Returns null for a name with no comment; values are cast to String, so a map passed to
        // the constructor with non-String values fails here with ClassCastException.
        return (String) comments.get(commentName);
    }

    public Iterator comments() {
        // Walks the comment names of this record's own copy of the map, in HashMap order, which is
        // unspecified.
        return comments.keySet().iterator();
    }

    public byte[] getKeyPairData() {
        return keyPairData.clone();
    }

    public Record decrypt(CipherFactory cipherFactory, IKeyFactory keyFactory) throws FormatException {
        if (!SSHComFormat.controlFlag) {
            Preconditions.checkNotNull(cipherFactory);
            Preconditions.checkNotNull(keyFactory);
            // A record that is already in the clear is returned as it is, and no cipher is
            // created.
            if (!isEncrypted()) {
                return this;
            }
        }
        try {
            byte[] decryptedData = cipherFactory.createDecipher(encryptionAlgorithm, keyFactory).doFinal(keyPairData);
            // The new record keeps the algorithm and comments and holds the decrypted bytes, which
            // the constructor copies again.
            return new Record(algorithm, NO_ENCRYPTION, comments, decryptedData);
        } catch (Exception e) {
            throw new FormatException(e.getMessage());
        }
    }

    public Record encrypt(String encryptionAlgorithm, CipherFactory cipherFactory, IKeyFactory keyFactory) throws FormatException {
        Preconditions.checkNotNull(encryptionAlgorithm);
        Preconditions.checkNotNull(cipherFactory);
        Preconditions.checkNotNull(keyFactory);
        try {
            byte[] encryptedData = cipherFactory.createEncipher(encryptionAlgorithm, keyFactory).doFinal(keyPairData);
            // The new record carries the given cipher name, so a later decrypt creates the
            // matching decipher.
            return new Record(algorithm, encryptionAlgorithm, comments, encryptedData);
        } catch (Exception e) {
            throw new FormatException(e.getMessage());
        }
    }

    /**
     * Labels used by toString: index 0 is appended right after the algorithm name, then index 2
     * follows for encrypted records and index 1 for records in the clear.
     */
    private static final String[] toStringLabels = new String[] {
        decode(""),
        decode(""),
        decode(""),
    };

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder().append(algorithm);
        String suffix = toStringLabels[0];
        if (!SSHComFormat.controlFlag) {
            result = result.append(suffix);
            suffix = isEncrypted() ? toStringLabels[2] : toStringLabels[1];
        }
        return result.append(suffix).toString();
    }
}
