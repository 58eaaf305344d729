package com.elrorio.inet.sftp.v2.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.PacketDispatcher;

import java.io.IOException;

/**
 * The server side of SFTP version 2, which adds SSH_FXP_RENAME.
 */
public interface PacketDispatcher2 extends PacketDispatcher {

    /**
     * Returns the reply packet for a rename request.
     */
    SftpPacket onSshFxpRename(SshFxpRename packet) throws IOException;
}
