package com.elrorio.inet.transfer.message;

import java.io.DataOutputStream;
import java.io.IOException;

/** Asks the receiver for an {@link Ack} with the same id; keeps the channel alive. */
public class Ping extends Datagram {

    public final int id;

    public Ping(int channelId, int id) {
        super(channelId);
        this.id = id;
    }

    public void accept(MessageHandler handler) {
        handler.handlePing(this);
    }

    int type() {
        return PING;
    }

    /**
     * The id is the only field of its own, written as four big-endian bytes; the Ack carries the
     * same id back.
     */
    void writeFields(DataOutputStream out) throws IOException {
        out.writeInt(id);
    }
}
