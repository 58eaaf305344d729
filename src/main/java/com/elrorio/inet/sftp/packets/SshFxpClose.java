/*
 * Carries the opaque handle to be closed. writeTo puts it after the base header as an SSH string,
 * and readFrom parses it back in the same order. accept hands the packet to a dispatcher, whose
 * returned packet is the reply.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH_FXP_CLOSE: closes an open file or folder handle; the server answers with a status.
 */
public class SshFxpClose extends SftpPacket implements Dispatchable {

    public static final int TYPE = 4;

    private final byte[] handle;

    /**
     * The id comes first on the wire, then the handle bytes. The id is set after construction
     * because the constructor takes only the handle.
     */
    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        long id = SshUint32.readLongFrom(in);
        SftpPacket packet = new SshFxpClose(SshString.readValue(in));
        packet.setId(id);
        return packet;
    }

    public SshFxpClose(byte[] handle) {
        super(TYPE);
        Preconditions.checkNotNull(handle);
        this.handle = handle;
    }

    public byte[] getHandle() {
        return handle;
    }

    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {
        super.writeTo(out, charset);
        SshString.writeValue(handle, out);
    }

    /**
     * Double dispatch: the dispatcher's close handler runs and its result is the reply. A null
     * dispatcher is refused before the call.
     */
    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Preconditions.checkNotNull(dispatcher);
        return dispatcher.onSshFxpClose(this);
    }
}
