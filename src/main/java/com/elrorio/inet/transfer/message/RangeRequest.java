package com.elrorio.inet.transfer.message;

import java.io.DataOutputStream;
import java.io.IOException;

/** The receiver's answer to a {@link DataRequest} for a block that it holds whole: the sender may drop it. The offset is the request's. */
public class RangeRequest extends Datagram {

    public final int blockId;
    public final int offset;

    public RangeRequest(int channelId, int blockId, int offset) {
        super(channelId);
        this.blockId = blockId;
        this.offset = offset;
    }

    public void accept(MessageHandler handler) {
        handler.handleRangeRequest(this);
    }

    int type() {
        return RANGE_REQUEST;
    }

    /**
     * On the wire the block id comes first and then the offset, each a big-endian int; the reading
     * side must take them in this order.
     */
    void writeFields(DataOutputStream out) throws IOException {
        out.writeInt(blockId);
        out.writeInt(offset);
    }
}
