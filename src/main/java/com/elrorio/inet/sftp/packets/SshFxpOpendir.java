/*
 * Carries a folder path, encoded in the session charset. writeTo and readFrom share one layout:
 * the header, then the path string. accept routes the request to the dispatcher's opendir handler,
 * whose result is the reply.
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
 * SSH_FXP_OPENDIR: opens a folder for listing; the server answers with SSH_FXP_HANDLE.
 */
public class SshFxpOpendir extends SftpPacket implements Dispatchable {

    public static final int TYPE = 11;

    private final String path;

    /**
     * Reads the id, then the path decoded with the charset, and sets the id once the packet is
     * built.
     */
    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        long id = SshUint32.readLongFrom(in);
        SftpPacket packet = new SshFxpOpendir(SshString.readValue(in, charset));
        packet.setId(id);
        return packet;
    }

    public SshFxpOpendir(String path) {
        super(TYPE);
        Preconditions.checkNotNull(path);
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {
        super.writeTo(out, charset);
        SshString.writeValue(path, charset, out);
    }

    /**
     * A null dispatcher is refused. Otherwise the handler's returned packet is the reply.
     */
    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Preconditions.checkNotNull(dispatcher);
        return dispatcher.onSshFxpOpendir(this);
    }
}
