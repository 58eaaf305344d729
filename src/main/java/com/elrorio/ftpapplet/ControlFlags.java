package com.elrorio.ftpapplet;

/** Opaque flags: an obfuscator's, never assigned. */
final class ControlFlags {

    /**
     * Never assigned, so it always stays false.
     */
    static boolean alternate;

    private ControlFlags() {
    }
}
