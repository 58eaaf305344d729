/*
 * Names the type of a listing entry as an optional prefix and a value; the four shared constants
 * use an empty prefix, so their names are just file, dir, cdir and pdir.
 */
package com.elrorio.inet.ftp;

/**
 * The type of a listing entry, as the MLSD "type" fact names it.
 */
public final class EntryType {

    public static final EntryType FILE = new EntryType("", "file");
    public static final EntryType DIRECTORY = new EntryType("", "dir");
    public static final EntryType CURRENT_DIRECTORY = new EntryType("", "cdir");
    public static final EntryType PARENT_DIRECTORY = new EntryType("", "pdir");

    private final String prefix;
    private final String value;

    public EntryType(String prefix, String value) {
        this.prefix = prefix;
        this.value = value;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getName() {
        // A non-empty prefix is joined with "=": prefix "a" and value "b" give "a=b". Since equals
        // is not overridden, instances compare by identity.
        return prefix.length() > 0 ? prefix + "=" + value : value;
    }

    public String getValue() {
        return value;
    }

    public String toString() {
        return getName();
    }
}
