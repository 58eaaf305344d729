/*
 * Encrypts strings to Base64 text and back, with one fixed algorithm, key and IV per instance.
 * Factories either take raw key bytes or derive a 16-byte key and an 8-byte IV from a passphrase
 * through CryptoUtil.deriveKey. The constructor then builds a matching encrypt and decrypt Cipher
 * through CryptoUtil with no provider name. encrypt encodes text in the charset held in charset,
 * runs the encrypt cipher and formats the bytes with the shared Base64Format codec, and decrypt
 * reverses each step. Null and empty inputs come back without touching a cipher.
 */
package com.elrorio.crypto2;

import com.elrorio.util.Base64Format;
import com.elrorio.util.Codec;

import javax.crypto.Cipher;

public class StringCipher {

    /**
     * Charset used on both sides of the cipher; encrypt and decrypt must agree on it for a round
     * trip to restore the text.
     */
    private static final String charset;

    public static boolean useFallback;
    /**
     * Shared by all instances; turns cipher output into text and parses it back.
     */
    private static final Codec format = new Base64Format();

    private final Cipher encryptCipher;
    private final Cipher decryptCipher;

    public static StringCipher fromKeyPrimary(byte[] key)  {
        // Uses constants[0] as the algorithm and a new 8-byte array as the IV; the key length must
        // suit that algorithm, or construction fails.
        return new StringCipher(constants[0], key, new byte[8]);
    }

    public static StringCipher fromPassphrase(String passphrase) {
        return create(constants[0], passphrase);
    }

    public static StringCipher fromKeySecondary(byte[] key) {
        return new StringCipher(constants[1], key, new byte[8]);
    }

    public static StringCipher fromPassphraseSecondary(String passphrase) {
        return create(constants[1], passphrase);
    }

    public static StringCipher create(String algorithm, String passphrase) {
        // Key and IV come from the same passphrase through two deriveKey calls, of 16 and 8 bytes;
        // a derivation failure is rethrown unchecked.
        char[] passphraseBytes = passphrase.toCharArray();
        try {
            byte[] keyBytes = CryptoUtil.deriveKey(passphraseBytes,16);
            byte[] ivBytes = CryptoUtil.deriveKey(passphraseBytes,8);
            return new StringCipher(algorithm, keyBytes, ivBytes);
        }
        catch (CryptoException exception) {
            throw new RuntimeException(exception);
        }
    }

    public StringCipher(String algorithm, byte[] keyBytes, byte[] ivBytes) {
        try {
            // A null provider name is passed, so CryptoUtil picks the provider; any setup failure
            // becomes an IllegalArgumentException carrying only the message.
            this.encryptCipher = CryptoUtil.createEncryptCipher(algorithm, keyBytes, ivBytes, null);
            this.decryptCipher = CryptoUtil.createDecryptCipher(algorithm, keyBytes, ivBytes, null);
        }
        catch (CryptoException exception) {
            throw new IllegalArgumentException(exception.getMessage());
        }
    }

    public String encrypt(String input) {
        boolean flag = useFallback;
        String text = input;
        if (!flag) {
            if (text == null) return null;
            text = input;
        }
        if (!flag) {
            if (text.length() != 0) {
                String encoded;
                // A Cipher holds state between calls, so each instance's cipher is used by one
                // thread at a time. doFinal returns the cipher to its initialised state, which
                // lets the same object handle the next string.
                synchronized (encryptCipher) {
                    try {
                        byte[] bytes = input.getBytes(charset);
                        byte[] encryptedBytes = encryptCipher.doFinal(bytes);
                        encoded = format.format(encryptedBytes);
                    }
                    catch (Exception exception) {
                        // Any failure, whether from the charset or from the cipher, surfaces
                        // unchecked.
                        throw new RuntimeException(exception);
                    }
                }
                return encoded;
            }
            text = "";
        }
        return text;
    }

    public String decrypt(String input) {
        boolean flag = useFallback;
        String text = input;
        if (!flag) {
            if (text == null) return null;
            text = input;
        }
        if (!flag) {
            if (text.length() != 0) {
                String decoded;
                synchronized (decryptCipher) {
                    // Parsing runs inside the lock but outside the try, so an exception from the
                    // codec propagates as thrown rather than wrapped in RuntimeException.
                    byte[] bytes = format.parse(input);
                    try {
                        byte[] decryptedBytes = decryptCipher.doFinal(bytes);
                        // Decoded with the same charset encrypt used, so the text survives the
                        // round trip.
                        decoded = new String(decryptedBytes, StringCipher.charset);
                    }
                    catch (Exception exception) {
                        throw new RuntimeException(exception);
                    }
                }
                return decoded;
            }
            text = "";
        }
        return text;
    }
    private static final String[] constants;

    static {
        // Fills charset and the two algorithm names in constants, each built by XOR-ing a
        // literal's characters with a key chosen by position modulo 5.
        char[] charsetChars = "".toCharArray();
        int charsetLength = charsetChars.length;
        char[] charsetDecoded = charsetChars;
        int charsetIndex = 0;
        charsetLength = charsetLength;
        while (charsetLength > charsetIndex) {
            char[] buffer = charsetDecoded;
            int position = charsetIndex;
            char c = buffer[position];
            int key = switch (charsetIndex % 5) {
                case 0 -> 4;
                case 1 -> 65;
                case 2 -> 14;
                case 3 -> 66;
                default -> 71;
            };
            buffer[position] = (char) (c ^ key);
            ++charsetIndex;
        }
        String charsetValue = new String(charsetDecoded).intern();
        int charsetDecodedLength = charsetLength;
        charset = charsetValue;
        String[] strings = new String[2];
        char[] firstChars = "".toCharArray();
        int firstLength = firstChars.length;
        char[] firstDecoded = firstChars;
        int firstIndex = 0;
        firstLength = firstLength;
        while (firstLength > firstIndex) {
            char[] buffer = firstDecoded;
            int position = firstIndex;
            char c = buffer[position];
            int key = switch (firstIndex % 5) {
                case 0 -> 4;
                case 1 -> 65;
                case 2 -> 14;
                case 3 -> 66;
                default -> 71;
            };
            buffer[position] = (char) (c ^ key);
            ++firstIndex;
        }
        String first = new String(firstDecoded).intern();
        int firstDecodedLength = firstLength;
        strings[0] = first;
        char[] secondChars = "".toCharArray();
        int secondLength = secondChars.length;
        char[] secondDecoded = secondChars;
        int secondIndex = 0;
        secondLength = secondLength;
        while (secondLength > secondIndex) {
            char[] buffer = secondDecoded;
            int position = secondIndex;
            char c = buffer[position];
            int key = switch (secondIndex % 5) {
                case 0 -> 4;
                case 1 -> 65;
                case 2 -> 14;
                case 3 -> 66;
                default -> 71;
            };
            buffer[position] = (char) (c ^ key);
            ++secondIndex;
        }
        String second = new String(secondDecoded).intern();
        int secondDecodedLength = secondLength;
        strings[1] = second;
        constants = strings;
    }
}
