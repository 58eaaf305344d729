/*
 * Holds a File together with a path string and derives a display path that turns the root path "/"
 * into an empty string.
 */
package com.elrorio.ftpapplet;

import java.io.File;

public class FileSelection {

    public FileSelection() {
        file = null;
        path = null;
    }

    public FileSelection(File currentFile, String currentFileName) {
        file = null;
        path = null;
        file = currentFile;
        path = currentFileName;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /**
     * getPath must be non-null here or equals throws NullPointerException; the no-argument
     * constructor leaves it null until setPath runs.
     */
    public String getDisplayPath() {
        return !FtpApplet.bypassChecks && getPath().equals("/") ? "" : getPath();
    }
    private File file;
    private String path;
}
