/*
 * Keeps the base set-stat-by-path packet and its writing, and changes only the attribute type. The
 * constructor takes version 4 attributes, and readFrom parses them.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SshFxpSetstat;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;

/**
 * SshFxpSetstat of SFTP version 4, with attributes of version 4.
 */
public class SshFxpSetstat2 extends SshFxpSetstat {

    /**
     * Reads the id, then the path decoded with the charset, then version 4 attributes, and sets
     * the id afterwards.
     */
    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        long id = SshUint32.readLongFrom(in);
        SftpPacket packet = new SshFxpSetstat2(SshString.readValue(in, charset), SftpFileAttributes2.readFrom(in, charset));
        packet.setId(id);
        return packet;
    }

    public SshFxpSetstat2(String path, SftpFileAttributes2 attrs) {
        super(path, attrs);
    }
}
