package com.elrorio.inet.ssh.util;

import com.elrorio.util.Preconditions;
import com.elrorio.inet.ssh.transport.NullHostKeyVerifier;

import java.io.File;

/**
 * What an SSH session is made from: the server, the user's credentials, the
 * host key check, channel sizes and the read timeout.
 */
public class SshParameters {

    private final String host;
    private final int port;
    private final String username;
    private final String password;
    private File privateKeyFile;
    private String privateKeyPassword;
    private HostKeyVerifier hostKeyVerifier = new NullHostKeyVerifier();
    private final ConnectionParameters connectionParameters = new ConnectionParameters();
    private long readingTimeout;

    public SshParameters(String host, int port, String username, String password) {
        Preconditions.checkNotNull(host);
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
    }

    /** Sets the private key file to log in with, and its passphrase. */
    public void setPrivateKey(File privateKeyFile, String privateKeyPassword) {
        this.privateKeyFile = privateKeyFile;
        this.privateKeyPassword = privateKeyPassword;
    }

    public HostKeyVerifier getHostKeyVerifier() {
        return hostKeyVerifier;
    }

    public void setHostKeyVerifier(HostKeyVerifier hostKeyVerifier) {
        Preconditions.checkNotNull(hostKeyVerifier);
        this.hostKeyVerifier = hostKeyVerifier;
    }

    public ConnectionParameters getConnectionParameters() {
        return connectionParameters;
    }

    /** Sets the read timeout in milliseconds; 0 waits for ever. */
    public void setReadingTimeout(long readingTimeout) {
        this.readingTimeout = readingTimeout;
    }
}
