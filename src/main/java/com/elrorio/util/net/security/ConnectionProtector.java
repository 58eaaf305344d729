package com.elrorio.util.net.security;

import com.elrorio.util.net.tcp.TlsCapable;

import java.io.IOException;

/** Secures a freshly made connection before anything is sent over it. */
public interface ConnectionProtector {

    /** Leaves the connection as it is. */
    ConnectionProtector NONE = new ConnectionProtector() {
        // Does nothing and never throws, for connections that stay unsecured.
        @Override
        public void protect(TlsCapable connection) {
        }
    };

    /** Secures the connection; its streams are the secured ones afterwards. */
    void protect(TlsCapable connection) throws IOException;
}
