package com.elrorio.util.keystore.io.source;

import com.elrorio.d.stream.KeyStoreReader;
import com.elrorio.keystore.KeyStores;

import java.io.InputStream;
import java.security.KeyStore;

/** Reads a key store of one type (and provider, if given) with a password. */
public class TypedKeyStoreSource implements KeyStoreReader<KeyStore> {

    private final String type;

    private final String provider;

    private final String password;

    /**
     * Provider may be null, as the class comment allows.
     */
    public TypedKeyStoreSource(String type, String provider, String password) {
        this.type = type;
        this.provider = provider;
        this.password = password;
    }

    public KeyStore read(InputStream in) throws Exception {
        // The same type, provider and password apply to every stream read.
        return KeyStores.loadFromStream(in, password, type, provider);
    }
}
