package com.elrorio.inet.tunnel.protocol.model;

/** A file or folder on the server. */
public class RemoteEntry {

    public final String name;
    public final long size;
    /** the time of the last change, in milliseconds since 1970 */
    public final long modified;
    public final boolean readable;
    public final boolean hidden;
    private final boolean directory;

    public RemoteEntry(String name, long size, long modified, boolean directory, boolean readable, boolean hidden) {
        this.name = name;
        this.size = size;
        this.modified = modified;
        this.directory = directory;
        this.readable = readable;
        this.hidden = hidden;
    }

    public boolean isDirectory() {
        return directory;
    }

    /** @return the fields of the entry in a message: name, size, time and flags (d, r, h) */
    public Object[] toFields() {
        // Flags are letters present or absent, e.g. a readable folder gives "dr" and a plain file
        // with no flags gives "". fromFields tests for each letter, so their order does not
        // matter.
        return new Object[] {name, size, modified, (directory ? "d" : "") + (readable ? "r" : "") + (hidden ? "h" : "")};
    }

    /** Reads the entry from the four fields of a message from {@code start} on. */
    public static RemoteEntry fromFields(String[] fields, int start) {
        // Needs four fields from start on: fewer throw ArrayIndexOutOfBoundsException, and a size
        // or time that is not a number throws NumberFormatException.
        String flags = fields[start + 3];
        return new RemoteEntry(fields[start], Long.parseLong(fields[start + 1]), Long.parseLong(fields[start + 2]),
                flags.indexOf('d') >= 0, flags.indexOf('r') >= 0, flags.indexOf('h') >= 0);
    }

    public String toString() {
        return name + (directory ? "/" : " " + size);
    }
}
