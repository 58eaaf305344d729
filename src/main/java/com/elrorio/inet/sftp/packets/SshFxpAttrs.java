/*
 * Wraps one set of file attributes as an SSH_FXP_ATTRS reply. The base packet writes its header
 * and the attributes follow it. readFrom parses the same layout back into a packet carrying the
 * request id.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH_FXP_ATTRS: the answer to the stat requests.
 */
public class SshFxpAttrs extends SftpPacket {

    public static final int TYPE = 105;

    private final SftpFileAttributes attrs;

    /**
     * Reads the request id as an unsigned 32-bit value, then the attributes in the given charset.
     * It sets the id on the new packet afterwards, because the constructor takes only the
     * attributes.
     */
    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        long id = SshUint32.readLongFrom(in);
        SftpPacket packet = new SshFxpAttrs(SftpFileAttributes.readFrom(in, charset));
        packet.setId(id);
        return packet;
    }

    public SshFxpAttrs(SftpFileAttributes attrs) {
        super(TYPE);
        Preconditions.checkNotNull(attrs);
        this.attrs = attrs;
    }

    public SftpFileAttributes getAttrs() {
        return attrs;
    }

    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {
        super.writeTo(out, charset);
        attrs.writeTo(out, charset);
    }
}
