/*
 * Checks that PropertiesFile over a FileSource stores a Properties set and returns it, and that a
 * file that does not exist is reported by readAllowed before read fails.
 */
package com.elrorio.d.stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PropertiesFileTest {

    @Test
    void writesAndReadsBackProperties(@TempDir Path dir) throws IOException {
        PropertiesFile store = new PropertiesFile(new FileSource(new File(dir.toFile(), "settings.properties")));
        Properties first = new Properties();
        first.setProperty("host", "127.0.0.1");
        first.setProperty("port", "2121");
        store.write(first);
        Properties second = new Properties();
        second.setProperty("host", "localhost");
        // The second set has no "port" key, so the equality check below holds only if a write
        // replaces what the file held rather than merging with it.
        store.write(second);
        assertEquals(second, store.read());
    }

    @Test
    void readingAMissingFileFails(@TempDir Path dir) {
        PropertiesFile store = new PropertiesFile(new FileSource(new File(dir.toFile(), "none.properties")));
        // "none.properties" is never created in the fresh temp folder, so readAllowed is false and
        // read throws FileNotFoundException.
        assertFalse(store.readAllowed());
        assertThrows(FileNotFoundException.class, store::read);
    }
}
