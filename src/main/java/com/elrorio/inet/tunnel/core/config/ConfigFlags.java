package com.elrorio.inet.tunnel.core.config;

/**
 * The obfuscator's counters and switches that the code reads and bumps.
 * Nothing sets them, so each starts, and as a rule stays, at 0.
 */
public final class ConfigFlags {

    public static int mode;
    public static int flag;
    public static int counter;
    public static int VALUE;
    public static int count;
    public static int state;
    public static int flags;
    public static int failures;

    /**
     * Holds only static fields, and the private constructor keeps it from being instantiated.
     */
    private ConfigFlags() {
    }
}
