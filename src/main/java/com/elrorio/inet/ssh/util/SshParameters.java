package com.elrorio.inet.ssh.util;

import com.elrorio.util.Preconditions;
import com.elrorio.inet.ssh.transport.NullHostKeyVerifier;

import java.io.File;
import java.net.URI;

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

    /**
     * @param host the server's name or address, or an {@code sftp://HOST[:PORT]} URL as the
     *        connect bar takes it, whose port goes before the one given
     * @param port the server's port; 0 for SSH's own, 22
     */
    public SshParameters(String host, int port, String username, String password) {
        Preconditions.checkNotNull(host);
        URI url = URI.create(host.contains("://") ? host : "ssh://" + host);
        this.host = url.getHost() != null ? url.getHost() : host;
        this.port = url.getPort() > 0 ? url.getPort() : port > 0 ? port : 22;
        this.username = username;
        this.password = password;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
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
