package com.elrorio.inet.tunnel.protocol.model;

/** Why the server refused a request. */
public enum ErrorCode {
    /** the user name or password is wrong */
    AUTH_FAILED,
    /** the path names nothing */
    NOT_FOUND,
    /** any other failure */
    FAILED
}
