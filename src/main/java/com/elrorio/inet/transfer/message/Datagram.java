/*
 * Defines the wire form shared by the channel messages and converts between it and objects. encode
 * writes a type byte, the channel id as a big-endian int, then the subclass's fields from
 * writeFields. decode reads the same header and switches on the type code, reading each type's
 * fields in the order its writeFields writes them. Subclasses supply type() and accept(), which
 * routes a decoded message to the matching MessageHandler method.
 */
package com.elrorio.inet.transfer.message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * A message of a transfer channel, sent in one UDP packet: a type byte, the channel and the message's fields.
 * {@link #sourceAddress} is set on the datagrams received, {@link #destination} on those to send.
 */
public abstract class Datagram {

    /**
     * These type codes go out as the first byte, and decode maps each back to its class, so any
     * change must be made on both peers.
     */
    static final int KEEP_ALIVE = 1;
    static final int DATA = 2;
    static final int DATA_REQUEST = 3;
    static final int BLOCK_DATA = 4;
    static final int RANGE_REQUEST = 5;
    static final int PING = 6;
    static final int ACK = 7;
    static final int DRAIN = 8;
    static final int END = 9;
    static final int ERROR = 10;

    public final int channelId;
    public InetSocketAddress sourceAddress;
    public InetSocketAddress destination;

    protected Datagram(int channelId) {
        this.channelId = channelId;
    }

    /** Passes this datagram to the handler's method for its type. */
    public abstract void accept(MessageHandler handler);

    abstract int type();

    /**
     * The default writes nothing, leaving only the 5-byte header.
     */
    void writeFields(DataOutputStream out) throws IOException {
    }

    public byte[] encode() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(type());
        out.writeInt(channelId);
        writeFields(out);
        return bytes.toByteArray();
    }

    /** Reads a datagram from the bytes of a packet. */
    public static Datagram decode(byte[] packet, int length) throws IOException {
        // Only the first length bytes count, since the buffer can be larger than the packet. Bytes
        // left after the fields are ignored.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(packet, 0, length));
        int type = in.readUnsignedByte();
        int channel = in.readInt();
        switch (type) {
            case KEEP_ALIVE:
                return new KeepAlive(channel);
            case DATA: {
                int blockId = in.readInt();
                int size = in.readInt();
                int offset = in.readInt();
                // A packet shorter than the stated piece length makes readFully throw
                // EOFException.
                byte[] data = new byte[in.readUnsignedShort()];
                in.readFully(data);
                return new DataMessage(channel, blockId, size, offset, data);
            }
            case DATA_REQUEST:
                // Java evaluates arguments left to right, so the three ints are read as block id,
                // offset and size, the order that writeFields uses.
                return new DataRequest(channel, in.readInt(), in.readInt(), in.readInt());
            case BLOCK_DATA: {
                int blockId = in.readInt();
                int offset = in.readInt();
                int[] ranges = new int[in.readUnsignedShort()];
                for (int i = 0; i < ranges.length; i++) {
                    ranges[i] = in.readInt();
                }
                return new BlockData(channel, blockId, offset, ranges);
            }
            case RANGE_REQUEST:
                return new RangeRequest(channel, in.readInt(), in.readInt());
            case PING:
                return new Ping(channel, in.readInt());
            case ACK:
                return new Ack(channel, in.readInt());
            case DRAIN:
                return new DrainNotice(channel);
            case END:
                return new EndNotice(channel);
            case ERROR:
                return new ErrorNotice(channel);
            default:
                // An unknown code fails the decode, and Dispatcher's receive loop then drops the
                // packet.
                throw new IOException("Unknown datagram type " + type);
        }
    }

    public String toString() {
        return getClass().getSimpleName() + "[channel " + channelId + "]";
    }
}
