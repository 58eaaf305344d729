/*
 * Keeps the base set-stat-by-handle packet and its writing, and changes only the attribute type.
 * The constructor takes version 4 attributes, and readFrom parses them.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SshFxpFsetstat;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;

/**
 * SshFxpFsetstat of SFTP version 4, with attributes of version 4.
 */
public class SshFxpFsetstat2 extends SshFxpFsetstat {

    /**
     * Reads the id, then the handle as raw bytes, then version 4 attributes, and sets the id on
     * the packet.
     */
    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        long id = SshUint32.readLongFrom(in);
        SftpPacket packet = new SshFxpFsetstat2(SshString.readValue(in), SftpFileAttributes2.readFrom(in, charset));
        packet.setId(id);
        return packet;
    }

    public SshFxpFsetstat2(byte[] handle, SftpFileAttributes2 attrs) {
        super(handle, attrs);
    }
}
