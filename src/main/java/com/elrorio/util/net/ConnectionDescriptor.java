package com.elrorio.util.net;

import com.elrorio.net.Endpoint;

/** {@link ConnectionTarget}, under the name that AftpFileTransfer and the tunnel use. */
public class ConnectionDescriptor extends ConnectionTarget {

    /**
     * Adds nothing: ConnectionTarget's checks on endpoint and timeout apply.
     */
    public ConnectionDescriptor(Endpoint endpoint, long timeout) {
        super(endpoint, timeout);
    }
}
