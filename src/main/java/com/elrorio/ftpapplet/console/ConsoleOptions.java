package com.elrorio.ftpapplet.console;

/** Opaque flag: an obfuscator's, never assigned. */
final class ConsoleOptions {

    /**
     * A static boolean starts false until something sets it.
     */
    static boolean debugMode;

    private ConsoleOptions() {
    }
}
