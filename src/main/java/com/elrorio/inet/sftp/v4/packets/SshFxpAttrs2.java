/*
 * Reuses the base attrs packet and its writeTo, but parses the body with the version 4 attribute
 * layout. Its constructor accepts only version 4 attributes.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SshFxpAttrs;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;

/**
 * SSH_FXP_ATTRS of SFTP version 4, with attributes of version 4.
 */
public class SshFxpAttrs2 extends SshFxpAttrs {

    /**
     * Follows the same order as the base reader, id first and then the attributes, here parsed by
     * the version 4 reader.
     */
    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        long id = SshUint32.readLongFrom(in);
        SftpPacket packet = new SshFxpAttrs2(SftpFileAttributes2.readFrom(in, charset));
        packet.setId(id);
        return packet;
    }

    public SshFxpAttrs2(SftpFileAttributes2 attrs) {
        super(attrs);
    }
}
