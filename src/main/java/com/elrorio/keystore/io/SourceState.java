package com.elrorio.keystore.io;

/** The obfuscator's switch read by {@link FailoverKeyStoreSource}; nothing sets it. */
public final class SourceState {

    /**
     * Static, so one value is shared by all users of the class, and false until assigned.
     */
    public static boolean flag;

    private SourceState() {
    }
}
