/*
 * Carries one piece of a block along with the block's id, its total size and the piece's offset,
 * so each piece stands on its own whatever order pieces arrive in.
 */
package com.elrorio.inet.transfer.message;

import java.io.DataOutputStream;
import java.io.IOException;

/** A piece of a block: the block's id and size, and the piece's offset in it. */
public class DataMessage extends Datagram {

    public final int blockId;
    public final int size;
    public final int offset;
    public final byte[] data;

    public DataMessage(int channelId, int blockId, int size, int offset, byte[] data) {
        super(channelId);
        this.blockId = blockId;
        this.size = size;
        this.offset = offset;
        this.data = data;
    }

    public void accept(MessageHandler handler) {
        handler.handleDataMessage(this);
    }

    int type() {
        return DATA;
    }

    /**
     * The field order must match the DATA case of Datagram.decode. The length goes as an unsigned
     * short, so a piece holds at most 65535 bytes.
     */
    void writeFields(DataOutputStream out) throws IOException {
        out.writeInt(blockId);
        out.writeInt(size);
        out.writeInt(offset);
        out.writeShort(data.length);
        out.write(data);
    }
}
