/*
 * A reply datagram carrying one int id, passed to MessageHandler.handleAck when dispatched.
 */
package com.elrorio.inet.transfer.message;

import java.io.DataOutputStream;
import java.io.IOException;

/** The answer to a {@link Ping}. */
public class Ack extends Datagram {

    public final int id;

    public Ack(int channelId, int id) {
        super(channelId);
        this.id = id;
    }

    public void accept(MessageHandler handler) {
        handler.handleAck(this);
    }

    int type() {
        return ACK;
    }

    /**
     * The id goes as one big-endian int after the type byte and the channel, 9 bytes in all.
     */
    void writeFields(DataOutputStream out) throws IOException {
        out.writeInt(id);
    }
}
