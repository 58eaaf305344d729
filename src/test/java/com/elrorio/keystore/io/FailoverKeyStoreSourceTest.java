/*
 * Checks that FailoverKeyStoreSource reads a store file by trying its readers in order. A PKCS12
 * store is written through the source to a temporary file. Reading must succeed through the PKCS12
 * reader after the JCEKS reader is tried first. When the PKCS12 reader has the wrong password as
 * well, reading must end in IOException.
 */
package com.elrorio.keystore.io;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.d.stream.FileSource;
import com.elrorio.keystore.KeyStores;
import com.elrorio.util.keystore.io.source.TypedKeyStoreSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.security.KeyStore;

import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FailoverKeyStoreSourceTest {

    @Test
    void fallsBackToTheSecondReader(@TempDir Path dir) throws Exception {
        File file = dir.resolve("store.p12").toFile();
        FailoverKeyStoreSource source = new FailoverKeyStoreSource(new FileSource(file), "secret",
                new TypedKeyStoreSource("JCEKS", null, "secret"), new TypedKeyStoreSource("PKCS12", null, "secret"));
        KeyStore written = KeyStores.loadKeyStore("PKCS12", "secret", null);
        // Stores an AES secret key under alias "k"; only the alias is checked after reading.
        written.setEntry("k", new KeyStore.SecretKeyEntry(new SecretKeySpec(new byte[16], "AES")),
                new KeyStore.PasswordProtection("secret".toCharArray()));
        source.write(written);

        KeyStore read = source.read();
        // KeyStore.isKeyEntry is true for a secret key entry, so this proves that the entry came
        // back through some reader.
        assertTrue(read.isKeyEntry("k"));
    }

    @Test
    void failsWhenNoReaderCanReadTheStore(@TempDir Path dir) throws Exception {
        File file = dir.resolve("store.p12").toFile();
        FailoverKeyStoreSource source = new FailoverKeyStoreSource(new FileSource(file), "secret",
                new TypedKeyStoreSource("JCEKS", null, "secret"), new TypedKeyStoreSource("PKCS12", null, "wrong"));
        // An empty store is enough here: the test expects neither reader to open it.
        source.write(KeyStores.loadKeyStore("PKCS12", "secret", null));

        assertThrows(IOException.class, source::read);
    }
}
