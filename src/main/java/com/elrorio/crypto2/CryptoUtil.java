/*
 * Static helpers that turn algorithm names, key bytes and passwords into JCA objects. createCipher
 * builds an initialised Cipher, deriveKey stretches a password into a key of any length by
 * repeated hashing, and digest hashes data to an exact output length, extending short digests
 * through expandDigest. createCipher and digest choose a provider by the same rule: the named
 * provider when ProviderCheck.isAvailable accepts it, otherwise the platform lookup by algorithm
 * name alone. Failures from the JCA calls are rethrown wrapped in CryptoException.
 */
package com.elrorio.crypto2;

import com.elrorio.inet.tunnel.core.config.ConfigFlags;
import com.elrorio.util.ByteBuffer2;
import com.elrorio.util.ProviderCheck;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NullCipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {

    private CryptoUtil() {}

    public static Cipher createEncryptCipher(String cipherType, byte[] keyBytes, byte[] ivBytes, String provider) throws CryptoException {
        return createCipher(cipherType, Cipher.ENCRYPT_MODE, keyBytes, ivBytes, provider);
    }

    public static Cipher createDecryptCipher(String cipherType, byte[] keyBytes, byte[] ivBytes, String provider) throws CryptoException {
        return createCipher(cipherType, Cipher.DECRYPT_MODE, keyBytes, ivBytes, provider);
    }

    public static Cipher createCipher(String cipherType, int mode, byte[] keyBytes, byte[] ivBytes, String provider) throws CryptoException {
        boolean flag = StringCipher.useFallback;
        String name = cipherType;
        if (!flag) {
            // A null cipher type yields a NullCipher, which passes data through unchanged, instead
            // of failing.
            if (name == null) {
                return new NullCipher();
            }
            name = provider;
        }
        try {
            Cipher cipher;
            if (!flag) {
                // The named provider is requested only when available; otherwise the lookup goes
                // by algorithm name, and any installed provider may supply it.
                if (ProviderCheck.isAvailable(name)) {
                    cipher = Cipher.getInstance(cipherType, provider);
                } else {
                    name = cipherType;
                    cipher = Cipher.getInstance(name);
                }
            } else {
                cipher = Cipher.getInstance(name);
            }
            String keyAlgorithm = cipherType.substring(0, cipherType.indexOf(""));
            // An IvParameterSpec is always passed, so a mode that rejects one fails in init and
            // comes back as CryptoException.
            cipher.init(mode, new SecretKeySpec(keyBytes, keyAlgorithm), new IvParameterSpec(ivBytes));
            return cipher;
        }
        catch (Exception exception) {
            throw new CryptoException(exception);
        }
    }

    /**
     * The first block is the digest of the password bytes, and each further block is the digest of
     * everything produced so far, until at least len bytes exist; the first len bytes are
     * returned. Assuming a 20-byte digest, len 16 needs one block, while len 32 adds a digest over
     * those 20 bytes to make 40, of which 32 are kept. A shorter result is always a prefix of a
     * longer one for the same password.
     */
    public static byte[] deriveKey(char[] password, int len) throws CryptoException {
        boolean flag = StringCipher.useFallback;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(constants[1]);
            ByteBuffer2 buffer = new ByteBuffer2(len);
            byte[] input = ProviderCheck.toBytes(new String(password), constants[0]);
            byte[] hash;
            while (true) {
                if (buffer.size() < len) {
                    buffer.append(messageDigest.digest(input));
                    hash = buffer.toByteArray();
                    if (flag) break;
                    // The next round hashes the whole accumulated buffer, not just the previous
                    // digest.
                    input = hash;
                    if (!flag) continue;
                    ConfigFlags.counter++;
                }
                // Exact-length result; the copy below drops the surplus bytes of the last digest.
                hash = new byte[len];
                break;
            }
            byte[] resultKey = hash;
            System.arraycopy(buffer.getArray(), 0, resultKey, 0, resultKey.length);
            return resultKey;
        }
        catch (NoSuchAlgorithmException noSuchAlgorithmException) {
            throw new CryptoException(noSuchAlgorithmException);
        }
    }

    /**
     * Returns exactly size bytes: a longer digest is truncated, and a shorter one is first
     * extended through expandDigest. For a 32-byte digest, size 16 keeps the first 16 bytes, while
     * size 48 takes one extension round to 64 bytes and cuts to 48. A negative size fails inside
     * the try and surfaces as CryptoException.
     */
    public static byte[] digest(byte[] bytes, int size, String digestAlg, String digestProvider) throws CryptoException {
        boolean flag = StringCipher.useFallback;
        byte[] output;
        try {
            String name = digestProvider;
            MessageDigest digest;
            if (!flag) {
                if (ProviderCheck.isAvailable(name)) {
                    digest = MessageDigest.getInstance(digestAlg, digestProvider);
                } else {
                    name = digestAlg;
                    digest = MessageDigest.getInstance(name);
                }
            } else {
                digest = MessageDigest.getInstance(name);
            }
            byte[] result = digest.digest(bytes);
            int length = result.length;
            if (!flag) {
                if (length < size) {
                    result = CryptoUtil.expandDigest(result, size, digest);
                }
                length = size;
            }
            output = new byte[length];
            System.arraycopy(result, 0, output, 0, output.length);
        }
        catch (Exception exception) {
            throw new CryptoException(exception);
        }
        if (ConfigFlags.counter != 0) {
            StringCipher.useFallback = !flag;
        }
        return output;
    }

    public static byte[] digestString(String string, int size, String digestAlg, String digestProvider) throws CryptoException {
        try {
            // Text is encoded with the charset named in constants[0] before hashing; an unknown
            // charset name is reported as CryptoException.
            return CryptoUtil.digest(string.getBytes(constants[0]), size, digestAlg, digestProvider);
        }
        catch (UnsupportedEncodingException unsupportedEncodingException) {
            throw new CryptoException(unsupportedEncodingException);
        }
    }

    // Extends the digest by hashing everything produced so far until it reaches the requested size.
    private static byte[] expandDigest(byte[] digestResult, int size, MessageDigest digest) throws IOException {
        boolean flag = StringCipher.useFallback;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(digestResult);
        while (baos.size() < size) {
            // reset clears any partial state so each round hashes exactly the accumulated bytes.
            // Starting from 20 bytes, round one hashes those 20 and appends 20 more, and round two
            // hashes all 40.
            digest.reset();
            digest.update(baos.toByteArray());
            if (flag) break;
            baos.write(digest.digest());
        }
        return baos.toByteArray();
    }
    private static final String[] constants;

    static {
        // Fills constants with the charset name and digest algorithm name used above, each built
        // by XOR-ing a literal's characters with a key chosen by position modulo 5.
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
                case 0 -> 68;
                case 1 -> 92;
                case 2 -> 93;
                case 3 -> 17;
                default -> 20;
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
                case 0 -> 68;
                case 1 -> 92;
                case 2 -> 93;
                case 3 -> 17;
                default -> 20;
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
