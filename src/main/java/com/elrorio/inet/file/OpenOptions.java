package com.elrorio.inet.file;

/**
 * How a file is opened: whether it is made when missing, emptied, written
 * at its end, or must not exist yet.
 */
public final class OpenOptions {

    private final boolean create;
    private final boolean truncate;
    private final boolean append;
    private final boolean exclusive;

    /**
     * The flags are kept as given and never change; no combination is refused here.
     */
    public OpenOptions(boolean create, boolean truncate, boolean append, boolean exclusive) {
        this.create = create;
        this.truncate = truncate;
        this.append = append;
        this.exclusive = exclusive;
    }

    public boolean isCreate() {
        return create;
    }

    public boolean isTruncate() {
        return truncate;
    }

    public boolean isAppend() {
        return append;
    }

    public boolean isExclusive() {
        return exclusive;
    }
}
