package com.elrorio.ftpapplet.settings;

import com.elrorio.d.stream.FileSource;
import com.elrorio.d.stream.PropertiesFile;
import com.elrorio.ftpapplet.input.ConnectionSettings;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

/**
 * The sites' saved settings: the host-key fingerprint accepted for each host and port, kept
 * in a properties file ({@link PropertiesFile}).
 */
public class SettingsStore {

    private final PropertiesFile file;
    private final Properties fingerprints;

    public SettingsStore(File file) throws IOException {
        this.file = new PropertiesFile(new FileSource(file));
        // A missing file is no error: the store then starts with no fingerprints.
        fingerprints = file.isFile() ? this.file.read() : new Properties();
    }

    /** @return the fingerprint saved for the settings' host and port, or null */
    public String getFingerprint(ConnectionSettings settings) {
        return fingerprints.getProperty(key(settings));
    }

    /** Takes the settings' fingerprint as the one of their host and port. */
    public void update(ConnectionSettings settings) {
        // This replaces any earlier fingerprint of the same host and port, in memory only until
        // save. A null fingerprint throws, because Properties holds no null values.
        fingerprints.setProperty(key(settings), settings.getFingerprint());
    }

    public void save() throws IOException {
        file.write(fingerprints);
    }

    private static String key(ConnectionSettings settings) {
        // There is one entry per host and port: host "h" with port 22 gives the key "h:22".
        return settings.getHost() + ":" + settings.getPort();
    }
}
