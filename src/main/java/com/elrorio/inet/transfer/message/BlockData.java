package com.elrorio.inet.transfer.message;

import java.io.DataOutputStream;
import java.io.IOException;

/** The receiver's answer to a {@link DataRequest} for a block that it does not hold whole: the parts it has. */
public class BlockData extends Datagram {

    public final int blockId;
    /**
     * The offset from the DataRequest, sent back unchanged.
     */
    public final int offset;
    /** the received parts as start, end pairs (end exclusive) */
    public final int[] ranges;

    public BlockData(int channelId, int blockId, int offset, int[] ranges) {
        super(channelId);
        this.blockId = blockId;
        this.offset = offset;
        this.ranges = ranges;
    }

    public void accept(MessageHandler handler) {
        handler.handleBlockData(this);
    }

    int type() {
        return BLOCK_DATA;
    }

    void writeFields(DataOutputStream out) throws IOException {
        out.writeInt(blockId);
        out.writeInt(offset);
        // The count is the number of ints, twice the number of ranges. It is written as an
        // unsigned short.
        out.writeShort(ranges.length);
        for (int range : ranges) {
            out.writeInt(range);
        }
    }
}
