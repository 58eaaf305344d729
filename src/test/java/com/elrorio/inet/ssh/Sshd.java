package com.elrorio.inet.ssh;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Debian's sshd for a test, on a free 127.0.0.1 port, with a DSA host key and
 * diffie-hellman-group1-sha1: the only host-key and key-exchange algorithms the transport offers.
 */
public final class Sshd implements AutoCloseable {

    public final int port;
    private final Process process;

    public Sshd(Path dir) throws Exception {
        Path key = dir.resolve("host_dsa");
        // ssh-keygen with -N "" writes an unencrypted host key, so sshd can load it without a
        // prompt. A nonzero exit stops the constructor before sshd is started.
        if (new ProcessBuilder("ssh-keygen", "-q", "-t", "dsa", "-N", "", "-f", key.toString()).start().waitFor() != 0) {
            throw new IllegalStateException("ssh-keygen failed");
        }
        Path config = dir.resolve("sshd_config");
        Files.writeString(config, "UsePAM no\nStrictModes no\nListenAddress 127.0.0.1\nPidFile " + dir.resolve("pid")
            + "\nKexAlgorithms +diffie-hellman-group1-sha1\nHostKeyAlgorithms +ssh-dss\n");
        // sshd refuses to start when this privilege separation directory is missing.
        Files.createDirectories(Paths.get("/run/sshd"));
        // Binding port 0 yields a free port. The probe is closed before sshd starts so that sshd
        // can bind the same number.
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        Path log = dir.resolve("sshd.log");
        // With -D, sshd stays in the foreground, so this process is the daemon and destroy stops
        // it. With -e, its log goes to stderr, which lands in the log file.
        process = new ProcessBuilder("/usr/sbin/sshd", "-D", "-e", "-f", config.toString(), "-p", "" + port,
            "-h", key.toString()).redirectErrorStream(true).redirectOutput(log.toFile()).start();
        // Waits at most 100 × 100 ms = 10 s for the listening line. If the line never appears, the
        // constructor still returns.
        for (int i = 0; i < 100 && !Files.readString(log).contains("listening"); i++) {
            Thread.sleep(100);
        }
    }

    public void close() throws InterruptedException {
        process.destroy();
        process.waitFor(); // it removes its pid file from the temporary folder
    }
}
