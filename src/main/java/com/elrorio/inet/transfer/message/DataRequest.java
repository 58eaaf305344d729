package com.elrorio.inet.transfer.message;

import java.io.DataOutputStream;
import java.io.IOException;

/** The sender asks which parts of a block of the given size the receiver holds; the offset comes back in the answer. */
public class DataRequest extends Datagram {

    public final int blockId;
    public final int offset;
    public final int size;

    /**
     * Offset comes before size. BlockSender passes 0 and the block's length.
     */
    public DataRequest(int channelId, int blockId, int offset, int size) {
        super(channelId);
        this.blockId = blockId;
        this.offset = offset;
        this.size = size;
    }

    public void accept(MessageHandler handler) {
        handler.handleDataRequest(this);
    }

    int type() {
        return DATA_REQUEST;
    }

    void writeFields(DataOutputStream out) throws IOException {
        out.writeInt(blockId);
        out.writeInt(offset);
        out.writeInt(size);
    }
}
