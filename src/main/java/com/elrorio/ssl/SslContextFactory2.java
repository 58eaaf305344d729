/*
 * Creates JSSE key manager, trust manager and SSL context factories, each looked up by name
 * through one fixed security provider. The algorithm name serves both the key and trust manager
 * lookups, while the protocol for the context is chosen per call. Instances are immutable, and
 * createDefault builds one from constants that the static initializer fills when the class loads.
 */
package com.elrorio.ssl;

import com.elrorio.util.Checks;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class SslContextFactory2 {

    public static final String DEFAULT_PROVIDER;
    public static final String DEFAULT_STORE;
    public static final String DEFAULT_ALGORITHM;
    public final String provider;
    public final String algorithm;
    public final String store;
    /**
     * Fragments that toString places between the quoted field values, filled once in the static
     * initializer.
     */
    private static final String[] strings;

    /**
     * Argument order matches the constructor (algorithm, provider, store), so the default instance
     * has a null store.
     */
    public static SslContextFactory2 createDefault() {
        return new SslContextFactory2(DEFAULT_ALGORITHM, DEFAULT_PROVIDER, DEFAULT_STORE);
    }

    /**
     * Provider and algorithm go to Checks.notNull because every factory method uses them, while
     * store is stored as given and may be null.
     */
    public SslContextFactory2(String algorithm, String provider, String store) {
        Checks.notNull((Object) provider);
        this.provider = provider;
        Checks.notNull((Object) algorithm);
        this.algorithm = algorithm;
        this.store = store;
    }

    /**
     * With a provider name, getInstance throws NoSuchProviderException when no provider of that
     * name is registered and NoSuchAlgorithmException when it lacks the algorithm; both propagate
     * through throws Exception.
     */
    public KeyManagerFactory createKeyManagerFactory() throws Exception {
        return KeyManagerFactory.getInstance(algorithm, provider);
    }

    public TrustManagerFactory createTrustManagerFactory() throws Exception {
        return TrustManagerFactory.getInstance(algorithm, provider);
    }

    public SSLContext createSslContext(String protocol) throws Exception {
        return SSLContext.getInstance(protocol, provider);
    }

    @Override
    public String toString() {
        return strings[2] + algorithm + '\'' + strings[0] + provider + '\'' + strings[1] + store + '\'' + '}';
    }

    static {
        String[] decoded = new String[3];
        DEFAULT_ALGORITHM = decode("");
        DEFAULT_PROVIDER = decode("");
        decoded[0] = decode("");
        decoded[1] = decode("");
        decoded[2] = decode("");
        strings = decoded;
        DEFAULT_STORE = null;
    }

    // Restores an encoded string constant with a repeating five-value XOR key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 61;
                    break;
                case 1:
                    key = 75;
                    break;
                case 2:
                    key = 72;
                    break;
                case 3:
                    key = 79;
                    break;
                default:
                    key = 119;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
