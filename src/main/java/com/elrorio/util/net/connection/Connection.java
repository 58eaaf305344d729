package com.elrorio.util.net.connection;

import com.elrorio.net.Endpoint;

import java.util.Map;

/** An open link between two endpoints. */
public interface Connection {

    /** @return the time, in milliseconds, at which the connection was made */
    long getCreatedAt();

    Endpoint getLocalAddress();

    /**
     * The peer's endpoint. A MessageConnection reports that of its ByteConnection.
     */
    Endpoint getRemoteAddress();

    /** @return the values that users of the connection keep with it */
    Map<Object, Object> getAttributes();

    boolean isClosed();

    /** Closes the connection, quietly. */
    void close();
}
