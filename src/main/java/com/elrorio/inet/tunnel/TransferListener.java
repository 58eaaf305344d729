package com.elrorio.inet.tunnel;

/** Told how many bytes of a file the tunnel has moved. */
public interface TransferListener {

    /** Tells nothing. */
    TransferListener NONE = bytes -> {
    };

    /** @param bytes the bytes moved so far in this transfer */
    void transferred(long bytes);
}
