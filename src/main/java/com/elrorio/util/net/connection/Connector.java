package com.elrorio.util.net.connection;

import com.elrorio.net.Endpoint;

/** Makes connections of type {@code C} to one address. */
public interface Connector<C extends Connection> {

    /** @return the address connected to */
    Endpoint getAddress();

    /**
     * Callers may catch ConnectionTimeoutException before ConnectionFailedException, since the
     * first extends the second.
     */
    C connect() throws ConnectionFailedException;
}
