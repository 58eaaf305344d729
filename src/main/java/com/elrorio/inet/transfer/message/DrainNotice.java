package com.elrorio.inet.transfer.message;

/** Sent by the sender after the last block: the receiver answers with an {@link EndNotice} once it has passed every block on. */
public class DrainNotice extends Datagram {

    public DrainNotice(int channelId) {
        super(channelId);
    }

    public void accept(MessageHandler handler) {
        handler.handleDrainNotice(this);
    }

    /**
     * Tags the datagram on the wire so the peer can hand it to handleDrainNotice.
     */
    int type() {
        return DRAIN;
    }
}
