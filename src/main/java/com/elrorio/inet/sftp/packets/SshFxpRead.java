/*
 * Asks for a range of an open file: the handle, a 64-bit offset and a 32-bit length follow the
 * base header. readFrom and writeTo use the same field order. accept passes the request to the
 * dispatcher's read handler, whose returned packet becomes the reply.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.types.SshUint64;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH_FXP_READ: up to <code>length</code> bytes of an open file from
 * <code>offset</code>; the server answers with SSH_FXP_DATA, or with an EOF
 * status at the end of the file.
 */
public class SshFxpRead extends SftpPacket implements Dispatchable {

    public static final int TYPE = 5;

    private final byte[] handle;
    private final long offset;
    private final int length;

    /**
     * The offset is read as an unsigned 64-bit value into a long, and the length as an unsigned
     * 32-bit value into an int.
     */
    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        long id = SshUint32.readLongFrom(in);
        SftpPacket packet = new SshFxpRead(SshString.readValue(in), SshUint64.readLongFrom(in),
                                           SshUint32.readIntFrom(in));
        packet.setId(id);
        return packet;
    }

    /**
     * Only the handle is checked. Offset and length are stored as given, so any range checks fall
     * to whatever serves the read.
     */
    public SshFxpRead(byte[] handle, long offset, int length) {
        super(TYPE);
        Preconditions.checkNotNull(handle);
        this.handle = handle;
        this.offset = offset;
        this.length = length;
    }

    public byte[] getHandle() {
        return handle;
    }

    public long getOffset() {
        return offset;
    }

    public int getLength() {
        return length;
    }

    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {
        // Handle, offset and length are written in the order readFrom reads them.
        super.writeTo(out, charset);
        SshString.writeValue(handle, out);
        SshUint64.writeLongTo(offset, out);
        SshUint32.writeIntTo(length, out);
    }

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Preconditions.checkNotNull(dispatcher);
        return dispatcher.onSshFxpRead(this);
    }
}
