package com.elrorio.inet.sftp;

import com.elrorio.inet.ssh.transport.TransportConfiguration;

/**
 * The SSH settings of an SFTP connection; so far those of its transport.
 */
public class SshConfiguration {

    /**
     * One instance is created and always returned, so changes made to it stay with this
     * configuration.
     */
    private final TransportConfiguration transportConfiguration = new TransportConfiguration();

    public TransportConfiguration getTransportConfiguration() {
        return transportConfiguration;
    }
}
