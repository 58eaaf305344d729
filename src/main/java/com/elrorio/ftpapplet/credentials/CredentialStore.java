package com.elrorio.ftpapplet.credentials;

import com.elrorio.d.stream.FileSource;
import com.elrorio.d.stream.PropertiesFile;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

/**
 * The login that the login window remembers: the user, the password and the login's mode, in
 * {@code .elrorio-login} in the home folder, readable by its owner only. A login not to be
 * remembered removes what was kept.
 */
public final class CredentialStore {

    private CredentialStore() {
    }

    private static File file() {
        // The same name for every login, so only one login is kept at a time.
        return new File(System.getProperty("user.home"), ".elrorio-login");
    }

    public static void save(boolean remember, String user, String password, String mode) throws IOException {
        File file = file();
        if (!remember) {
            // A file that cannot be removed is an error, because the old login would otherwise
            // stay.
            if (file.exists() && !file.delete()) {
                throw new IOException("Can't remove " + file);
            }
            return;
        }
        Properties login = new Properties();
        // Properties refuses null values, so the user, the password and the mode must all be
        // non-null.
        login.setProperty("user", user);
        login.setProperty("password", password);
        login.setProperty("mode", mode);
        // made readable by its owner only before the password goes in
        file.createNewFile();
        // Both calls are needed: the first takes reading away from everyone, and the second gives
        // it back to the owner alone.
        file.setReadable(false, false);
        file.setReadable(true, true);
        new PropertiesFile(new FileSource(file)).write(login);
    }

    /** @return the user and the password remembered, or null where none is */
    public static String[] load() throws IOException {
        File file = file();
        if (!file.isFile()) {
            return null;
        }
        Properties login = new PropertiesFile(new FileSource(file)).read();
        // A missing key reads as "". The mode is not read back.
        return new String[] {login.getProperty("user", ""), login.getProperty("password", "")};
    }
}
