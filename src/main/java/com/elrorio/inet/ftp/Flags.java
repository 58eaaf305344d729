package com.elrorio.inet.ftp;

/**
 * The obfuscator's switch that RemoteFile tests before its steps.
 * Nothing sets it, so it starts, and stays, false.
 */
final class Flags {

    /**
     * Static and package-private, so one value is shared by every caller in the package.
     */
    static boolean skip;

    private Flags() {
    }
}
