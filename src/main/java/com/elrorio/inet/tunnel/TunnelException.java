package com.elrorio.inet.tunnel;

import com.elrorio.inet.tunnel.protocol.model.ErrorCode;

import java.io.IOException;

/** The server refused a request of the tunnel. */
public class TunnelException extends IOException {

    /**
     * Set from an ERROR reply's first field; callers can branch on it rather than on the text.
     */
    public final ErrorCode code;

    public TunnelException(ErrorCode code, String message) {
        super(message);
        this.code = code;
    }
}
