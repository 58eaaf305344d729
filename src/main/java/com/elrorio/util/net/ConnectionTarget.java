package com.elrorio.util.net;

import com.elrorio.net.Endpoint;
import com.elrorio.util.Checks;

/** An address to connect to, and the time in milliseconds that connecting and reading may take. */
public class ConnectionTarget {

    private final Endpoint endpoint;
    private final long timeout;

    /**
     * Both fields are final and nothing sets them later, so a target never changes once made.
     */
    public ConnectionTarget(Endpoint endpoint, long timeout) {
        Checks.checkNotNull(endpoint);
        // The timeout is checked against a lower bound of 0 ms.
        Checks.checkRange(timeout, 0L, "timeout");
        this.endpoint = endpoint;
        this.timeout = timeout;
    }

    public Endpoint getEndpoint() {
        return endpoint;
    }

    public long getTimeout() {
        return timeout;
    }

    @Override
    public String toString() {
        return endpoint + "/" + timeout + "ms";
    }
}
