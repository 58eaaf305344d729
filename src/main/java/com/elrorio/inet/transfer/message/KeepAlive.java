package com.elrorio.inet.transfer.message;

/** Sent by a receiver until its peer's first datagram comes: opens the path and tells its address. */
public class KeepAlive extends Datagram {

    public KeepAlive(int channelId) {
        super(channelId);
    }

    public void accept(MessageHandler handler) {
        handler.handleKeepAlive(this);
    }

    /**
     * Adds no fields; the peer learns the sender's address from the datagram's arrival.
     */
    int type() {
        return KEEP_ALIVE;
    }
}
