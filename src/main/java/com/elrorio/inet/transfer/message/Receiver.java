package com.elrorio.inet.transfer.message;

/** Takes the datagrams that arrive for its channel. */
public interface Receiver {

    /**
     * Gets datagrams of every type; calling accept with a MessageHandler sorts them by type.
     */
    void handleDatagram(Datagram datagram);
}
