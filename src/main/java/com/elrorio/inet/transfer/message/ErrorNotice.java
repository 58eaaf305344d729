package com.elrorio.inet.transfer.message;

/** Either side failed and gives up the transfer. */
public class ErrorNotice extends Datagram {

    public ErrorNotice(int channelId) {
        super(channelId);
    }

    public void accept(MessageHandler handler) {
        handler.handleErrorNotice(this);
    }

    /**
     * Adds no fields of its own: the channel id and this type say it all.
     */
    int type() {
        return ERROR;
    }
}
