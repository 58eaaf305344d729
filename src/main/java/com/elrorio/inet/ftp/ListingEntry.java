package com.elrorio.inet.ftp;

import java.io.Serializable;

public class ListingEntry
implements Serializable {
    private String name;
    private long size;
    private String modifiedDate;
    private String permissions;
    private String owner;
    private String group;
    private String target;
    private boolean directory;
    private boolean link;
    private String rawLine;
    private int index;
    private LineParser parser;
    private String displayName;
    private boolean valid;

    public ListingEntry(String name, long size, String modifiedDate, String permissions, String owner, String group, String target, boolean directory, boolean link, String rawLine, int index, String displayName, boolean valid) {
        this.name = name;
        this.size = size;
        this.modifiedDate = modifiedDate;
        this.permissions = permissions;
        this.owner = owner;
        this.group = group;
        this.target = target;
        this.directory = directory;
        this.link = link;
        this.rawLine = rawLine;
        this.index = index;
        this.displayName = displayName;
        this.valid = valid;
    }

    public ListingEntry(String name, long size, String modifiedDate, String permissions, String owner, String group, String target, boolean directory, boolean link, String rawLine, int index, String displayName) {
        this.name = name;
        this.size = size;
        this.modifiedDate = modifiedDate;
        this.permissions = permissions;
        this.owner = owner;
        this.group = group;
        this.target = target;
        this.directory = directory;
        this.link = link;
        this.rawLine = rawLine;
        this.index = index;
        this.displayName = displayName;
    }

    public ListingEntry(String name) {
        this.name = name;
    }

    public ListingEntry(String name, LineParser parser) {
        this(name);
        this.parser = parser;
    }

    public ListingEntry(String name, String displayName, LineParser parser) {
        this(name);
        this.displayName = displayName;
        this.parser = parser;
    }

    public boolean isValid() {
        return this.valid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public String getFilename() {
        return getName();
    }

    public void setSize(String size) {
        try {
            this.size = Long.parseLong(size);
        }
        catch (NumberFormatException e) {
            this.size = 0L;
        }
    }

    public long getSize() {
        return this.size;
    }

    public void setModifiedDate(String modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public String getModifiedDate() {
        return this.modifiedDate;
    }

    public void setPermissions(String permissions) {
        this.permissions = permissions;
    }

    public String getPermissions() {
        return this.permissions;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getOwner() {
        return this.owner;
    }

    public boolean isDirectory() {
        return this.directory;
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    public boolean isLink() {
        return this.link;
    }

    public void setRawLine(String rawLine) {
        this.rawLine = new String(rawLine);
    }

    public String getRawLine() {
        return this.rawLine;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getGroup() {
        return this.group;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getTarget() {
        return this.target;
    }

    public String toString() {
        return this.displayName;
    }

    public boolean isHidden() {
        return this.getName().startsWith(".");
    }

    public LineParser getParser() {
        return this.parser;
    }

    public void setParser(LineParser parser) {
        this.parser = parser;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    // the date and time columns are stored with setOwner and setGroup
    public void setDate(String datePart) {
        setOwner(datePart);
    }

    public String getDatePart() {
        return getOwner();
    }

    public void setTime(String timePart) {
        setGroup(timePart);
    }

    public String getTimePart() {
        return getGroup();
    }

    /** The permission column of a Unix line. */
    public void setDay(String attributes) {
        // 'd' marks a directory, 'l' a link
        int position = attributes.indexOf(100);
        if (!BaseEntry.debugMode) {
            if (position != -1) {
                this.directory = true;
            }
            position = attributes.indexOf(108);
        }
        if (position != -1) {
            this.link = true;
        }
    }

    /** The user column of a Unix line, which nothing reads. */
    public void setMonth(String user) {
    }

    public void setLink(boolean link) {
        this.link = link;
    }

    public void setPermission(String permissions) {
        setPermissions(permissions);
    }
}
