package com.elrorio.inet.data;

import java.util.EventListener;

/**
 * Told when a {@link TransferClient} connects, moves bytes and disconnects.
 */
public interface TransferListener extends EventListener {

    /**
     * Each event carries the URL of the request it concerns.
     */
    void connected(ConnectedEvent event);

    void progress(TransferProgressEvent event);

    void disconnected(DisconnectedEvent event);
}
