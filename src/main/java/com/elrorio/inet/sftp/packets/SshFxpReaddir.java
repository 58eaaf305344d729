/*
 * Carries the handle of an open folder as raw bytes after the base header. readFrom and writeTo
 * share that layout. accept sends the request to the dispatcher's readdir handler and returns that
 * handler's reply packet.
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
 * SSH_FXP_READDIR: the next names of an open folder; the server answers with SSH_FXP_NAME, or with an EOF status when none are left.
 */
public class SshFxpReaddir extends SftpPacket implements Dispatchable {

    public static final int TYPE = 12;

    private final byte[] handle;

    /**
     * The id comes first, then the handle as an SSH string. The id is set on the packet after
     * construction.
     */
    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        long id = SshUint32.readLongFrom(in);
        SftpPacket packet = new SshFxpReaddir(SshString.readValue(in));
        packet.setId(id);
        return packet;
    }

    public SshFxpReaddir(byte[] handle) {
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
     * A null dispatcher is refused before dispatch; otherwise the handler's returned packet is the
     * reply.
     */
    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Preconditions.checkNotNull(dispatcher);
        return dispatcher.onSshFxpReaddir(this);
    }
}
