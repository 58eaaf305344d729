package com.elrorio.inet.ssh.transport;

import com.elrorio.util.Level2;
import com.elrorio.util.Logger2;

import java.io.PrintStream;

/**
 * The logger of an SSH transport.
 */
public class SshLogger extends Logger2 {

    /**
     * Passes level and stream to Logger2 unchanged.
     */
    public SshLogger(Level2 level, PrintStream stream) {
        super(level, stream);
    }
}
