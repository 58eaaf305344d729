/*
 * Writes an empty PKCS #12 key store protected by "secret", then drives KeyStoreLoader through a
 * KeyStoreCallback subclass that records its reactions instead of showing them. On the event
 * thread it initializes, loads with no path, loads with the path and password, then cancels, and
 * the record must read path, error, closed.
 */
package com.elrorio.ftpapplet;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The client key store, as the File menu's dialog hands it to the loader. */
class KeyStoreLoaderTest {

    @TempDir
    Path dir;

    @Test
    void asksForAMissingPathAndFailsAtTheMaskedStoreTypes() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Path file = dir.resolve("client.p12");
        KeyStore store = KeyStore.getInstance("PKCS12");
        // Loading from null creates an empty store, which must happen before it can be stored.
        store.load(null, null);
        try (FileOutputStream out = new FileOutputStream(file.toFile())) {
            store.store(out, "secret".toCharArray());
        }
        FtpClientFrame frame = FtpClientFrame.open(new String[] {"localDir=" + dir});
        try {
            List<String> shown = new ArrayList<>();
            EventQueue.invokeAndWait(() -> {
                KeyStoreCallback dialog = new KeyStoreCallback(frame.getApplet().getSession()) {
                    public void showMissingPath() { shown.add("path"); }
                    public void showError(Exception e) { shown.add("error"); }
                    public void close() { shown.add("closed"); }
                };
                KeyStoreLoader loader = new KeyStoreLoader(dialog);
                loader.initialize();
                // No path is set yet, so this load reports the missing path.
                loader.loadKeyStore(dialog);
                dialog.setKeyStorePath(file.toString());
                dialog.setPassword("secret");
                loader.loadKeyStore(dialog);
                // Cancelling closes the dialog, the last recorded step.
                loader.cancelLoad(dialog);
            });
            // both store types are masked (empty), so a real PKCS #12 file can't be read
            assertEquals(List.of("path", "error", "closed"), shown);
        } finally {
            EventQueue.invokeAndWait(frame::dispose);
        }
    }
}
