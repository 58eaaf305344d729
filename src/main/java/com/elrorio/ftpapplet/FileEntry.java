/*
 * Holds one remote file or directory entry: its name, directory and hidden flags, owner, size and
 * containing path. The getFullPath method joins path and name into one slash-separated location.
 */
package com.elrorio.ftpapplet;

public class FileEntry {

    private String name;
    private boolean directory;
    private boolean hidden;
    private long size;
    private String owner;
    private String path;

    /**
     * The owner defaults to an empty string. The size starts at 0 and the path at null until their
     * setters are called.
     */
    public FileEntry(String s, boolean flag, boolean flag1) {
        this(s, "", flag, flag1);
    }

    public FileEntry(String s, String s1, boolean flag, boolean flag1) {
        name = s;
        directory = flag;
        hidden = flag1;
        owner = s1;
    }

    public void setPath(String s) {
        path = s;
    }

    public String getPath() {
        return path;
    }

    /**
     * getFullPath needs setPath to have been called first, since a null path fails on endsWith. A
     * slash is added only when it is missing, so "/pub" and "/pub/" both give "/pub/a.txt" for the
     * name "a.txt". When controlFlag is set, only the path is returned.
     */
    public String getFullPath() {
        String s = getPath();
        String s1 = s;
        if (!AppletSession.controlFlag) {
            if (!s.endsWith("/"))
                s = s + "/";
            s1 = s + name;
        }
        return s1;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String s) {
        owner = s;
    }

    public boolean isDirectory() {
        return directory;
    }

    public boolean isHidden() {
        return hidden;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long l) {
        size = l;
    }
}
