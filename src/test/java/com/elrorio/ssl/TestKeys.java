/*
 * Runs the JDK's keytool to write a new 2048-bit RSA key under alias "server", with a two-day
 * self-signed certificate, into server.p12 in the given folder. Both the store and the key use
 * PASSWORD.
 */
package com.elrorio.ssl;

import java.io.File;
import java.nio.file.Path;

/** Makes a PKCS12 key store with a self-signed RSA key for "localhost", by running keytool. */
final class TestKeys {

    static final String PASSWORD = "secret";

    private TestKeys() {
    }

    static File serverKeyStore(Path dir) throws Exception {
        File file = dir.resolve("server.p12").toFile();
        // Uses the keytool that belongs to the running JVM, so no PATH lookup is needed.
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "server", "-keyalg", "RSA",
                "-keysize", "2048", "-dname", "CN=localhost", "-validity", "2", "-storetype", "PKCS12",
                "-keystore", file.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                .redirectErrorStream(true).start();
        // Reads the merged output to the end so that keytool cannot block on a full pipe before
        // waitFor.
        process.getInputStream().readAllBytes();
        // Any nonzero exit code means the store may be missing or incomplete.
        if (process.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        return file;
    }
}
