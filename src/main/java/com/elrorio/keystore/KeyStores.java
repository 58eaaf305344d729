/*
 * Static helpers around java.security.KeyStore: getting an instance by type and optional provider,
 * loading it empty, from a stream or from a file, listing aliases by entry kind, and adding
 * certificates. Loading always goes getInstance then KeyStore.load, and the load, alias and add
 * helpers report failures as KeyStoreAccessException wrapping the cause. The public static flag is
 * shared state that switches several methods between their filtering path and a path that skips
 * it, and getKeyAliases can invert it when ConfigFlags.VALUE is nonzero.
 */
package com.elrorio.keystore;

import com.elrorio.collect.ArrayConverter;
import com.elrorio.collect.EnumerationIterator;
import com.elrorio.inet.tunnel.core.config.ConfigFlags;
import com.elrorio.util.ProviderCheck;
import com.elrorio.util.StreamUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchProviderException;
import java.security.cert.Certificate;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * @noinspection ALL
 */
public class KeyStores {

    public static KeyStore getInstance(final String type, final String provider) throws KeyStoreException, NoSuchProviderException {
        String providerToUse = provider;
        if (!flag) {
            // With the flag clear and a provider that ProviderCheck accepts, the instance comes
            // from that named provider.
            if (ProviderCheck.isSpecified(providerToUse)) {
                return KeyStore.getInstance(type, provider);
            }

            // Otherwise the lookup uses the type alone, which the JCA resolves against the most
            // preferred registered provider supporting it.
            providerToUse = type;
        }

        return KeyStore.getInstance(providerToUse);
    }

    public static KeyStore loadKeyStore(final String type, final String password, final String provider) throws KeyStoreAccessException {
        try {
            KeyStore keyStore = getInstance(type, provider);
            // Loading from a null stream creates an empty keystore; a null password throws inside
            // the try and is wrapped like any other failure.
            keyStore.load(null, password.toCharArray());

            return keyStore;
        }
        catch (Exception e) {
            throw new KeyStoreAccessException(e);
        }
    }

    public static KeyStore loadFromStream(final InputStream stream, final String password, final String type, final String provider) throws KeyStoreAccessException {
        try {
            KeyStore keyStore = getInstance(type, provider);
            keyStore.load(stream, password.toCharArray());

            return keyStore;
        }
        catch (Exception e) {
            throw new KeyStoreAccessException(e);
        }
    }

    public static KeyStore loadFromFile(final File file, final String password, final String type, final String provider) throws KeyStoreAccessException {
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(file);
            // Failures inside loadFromStream are already wrapped there; only opening the file is
            // wrapped here, and the finally closes the stream in both cases.
            return loadFromStream(stream, password, type, provider);
        }
        catch (IOException e) {
            throw new KeyStoreAccessException(e);
        }
        finally {
            StreamUtil.closeQuietly(stream);
        }
    }

    public static KeyStore loadFromFileDefault(final File file, final String password) throws KeyStoreAccessException {
        return loadFromFile(file, password, STORE_TYPE, null);
    }

    public static String[] getAliases(final KeyStore keyStore) throws KeyStoreAccessException {
        try {
            // Drains the alias Enumeration into a String array; an unloaded keystore makes
            // aliases() throw KeyStoreException, which is wrapped.
            return ArrayConverter.toArray(EnumerationIterator.of(keyStore.aliases()), String.class);
        }
        catch (Exception e) {
            throw new KeyStoreAccessException(e);
        }
    }

    public static String[] getKeyAliases(final KeyStore store) throws KeyStoreAccessException {
        // Copied once so the whole call follows one path even though the static field may be
        // inverted at the end.
        boolean flag = KeyStores.flag;
        String[] keyAliases;
        try {
            List<String> aliases = new LinkedList<String>();
            String[] allAliases = getAliases(store);
            keyAliases = null;
            // With the flag clear, only aliases whose isKeyEntry is true are kept: for aliases a
            // and b where only a holds a key, the result is [a]. With the flag set, the first
            // iteration takes every alias unfiltered; an empty store yields an empty array on
            // either path.
            for (String alias : allAliases) {
                if (flag) {
                    keyAliases = allAliases;
                    break;
                }

                if (!flag) {
                    if (store.isKeyEntry(alias)) {
                        aliases.add(alias);
                    }
                }
            }

            if (keyAliases == null) {
                keyAliases = aliases.toArray(new String[aliases.size()]);
            }
        }
        catch (Exception e) {
            throw new KeyStoreAccessException(e);
        }

        if (ConfigFlags.VALUE != 0) {
            // Inverts the shared flag relative to the value read at entry, which changes the path
            // of later calls in this class.
            KeyStores.flag = !flag;
        }

        return keyAliases;
    }

    public static String[] getCertificateAliases(final KeyStore store) throws KeyStoreAccessException {
        boolean flag = KeyStores.flag;
        try {
            List<String> aliases = new LinkedList<String>();
            String[] allAliases = getAliases(store);
            // Same scheme as getKeyAliases but filtering on isCertificateEntry.
            for (String alias : allAliases) {
                if (flag) {
                    return allAliases;
                }

                if (!flag) {
                    if (store.isCertificateEntry(alias)) {
                        aliases.add(alias);
                    }
                }

                if (flag) {
                    ConfigFlags.VALUE++;
                    break;
                }
            }

            return aliases.toArray(new String[aliases.size()]);
        }
        catch (Exception e) {
            throw new KeyStoreAccessException(e);
        }
    }

    public static boolean hasKeys(final KeyStore store) throws KeyStoreAccessException {
        // getKeyAliases runs before the flag is read here, so any inversion it performs already
        // applies.
        int length = getKeyAliases(store).length;
        if (!flag) {
            // Clamping to 0 or 1 makes any nonzero count report true: three key aliases become 1,
            // so bit 0 is set.
            length = length > 0 ? 1 : 0;
        }
        return (length & 1) != 0;
    }

    public static boolean hasCertificates(final KeyStore store) throws KeyStoreAccessException {
        int length = getCertificateAliases(store).length;
        if (!flag) {
            length = length > 0 ? 1 : 0;
        }
        return (length & 1) != 0;
    }

    public static KeyStore addCertificates(final KeyStore store, final Certificate... chain)
            throws KeyStoreAccessException {
        boolean flag = KeyStores.flag;
        try {
            // A null chain is returned unchanged only when the flag is clear.
            if (!flag && chain == null) {
                return store;
            }

            for (Certificate certificate : chain) {
                if (flag) {
                    return store;
                }

                // Each certificate gets a fresh random UUID alias, so it is added as a new entry
                // instead of replacing one under an existing name.
                store.setCertificateEntry(UUID.randomUUID().toString(), certificate);

                if (flag) {
                    break;
                }
            }

            // The same store is returned for chaining; setCertificateEntry on an unloaded store
            // throws KeyStoreException, wrapped below.
            return store;
        }
        catch (KeyStoreException e) {
            throw new KeyStoreAccessException(e);
        }
    }

    private KeyStores() { }

    // Decodes an XOR-masked string literal.
    private static String intern(final char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 20;
                    break;
                case 1:
                    key = 107;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 101;
                    break;
                default:
                    key = 1;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // The array is decoded in place and the result interned, so equal decoded values share one
        // String instance.
        return new String(chars).intern();
    }

    public static boolean flag;

    /**
     * Computed once at class initialization and used only by loadFromFileDefault.
     */
    private static final String STORE_TYPE = intern("".toCharArray());
}
