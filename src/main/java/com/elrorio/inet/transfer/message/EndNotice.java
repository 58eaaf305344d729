package com.elrorio.inet.transfer.message;

/** The receiver's answer to a {@link DrainNotice}: all blocks are in and it has stopped. */
public class EndNotice extends Datagram {

    public EndNotice(int channelId) {
        super(channelId);
    }

    public void accept(MessageHandler handler) {
        handler.handleEndNotice(this);
    }

    /**
     * The type code that the peer maps back to an EndNotice and handleEndNotice.
     */
    int type() {
        return END;
    }
}
