package com.elrorio.inet.sftp.v3.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.v2.packets.PacketDispatcher2;

import java.io.IOException;

/**
 * The server side of SFTP version 3, which adds SSH_FXP_READLINK and
 * SSH_FXP_SYMLINK.
 */
public interface PacketDispatcher3 extends PacketDispatcher2 {

    /**
     * Returns the reply for a link target request, a name response per the SSH_FXP_NAME comment.
     */
    SftpPacket onSshFxpReadlink(SshFxpReadlink packet) throws IOException;

    /**
     * Returns the reply packet for creating a symbolic link.
     */
    SftpPacket onSshFxpSymlink(SshFxpSymlink packet) throws IOException;
}
