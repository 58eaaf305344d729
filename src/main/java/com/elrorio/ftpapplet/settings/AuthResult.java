package com.elrorio.ftpapplet.settings;

import java.io.File;

/** A sign-in's answer: whether it passed, and the account's folder under the remote home. */
public class AuthResult {

    private final boolean valid;
    private final File directory;

    /**
     * Both values are kept as given and never change after construction.
     */
    public AuthResult(boolean valid, File directory) {
        this.valid = valid;
        this.directory = directory;
    }

    public boolean isValid() {
        return valid;
    }

    public File getDirectory() {
        return directory;
    }
}
