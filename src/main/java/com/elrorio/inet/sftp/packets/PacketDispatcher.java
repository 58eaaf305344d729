/*
 * A request that implements Dispatchable is handed to an implementation of this interface, which
 * returns the response packet. There is one method for each of the sixteen request types that
 * SftpClient sends. SftpClient accepts a response only if its id equals the request's id.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;

import java.io.IOException;

/**
 * The server side of SFTP: one method for each request a client sends,
 * returning the response packet.
 */
public interface PacketDispatcher {

    /**
     * SftpClient.initProtocol accepts only SSH_FXP_VERSION in reply, with a version no lower than
     * its own.
     */
    SftpPacket onSshFxpInit(SshFxpInit packet) throws IOException;

    SftpPacket onSshFxpOpen(SshFxpOpen packet) throws IOException;

    SftpPacket onSshFxpClose(SshFxpClose packet) throws IOException;

    /**
     * The client reads a status of end of file as no more data, and otherwise accepts only
     * SSH_FXP_DATA of at most the requested length.
     */
    SftpPacket onSshFxpRead(SshFxpRead packet) throws IOException;

    SftpPacket onSshFxpWrite(SshFxpWrite packet) throws IOException;

    SftpPacket onSshFxpLstat(SshFxpLstat packet) throws IOException;

    SftpPacket onSshFxpFstat(SshFxpFstat packet) throws IOException;

    SftpPacket onSshFxpSetstat(SshFxpSetstat packet) throws IOException;

    SftpPacket onSshFxpFsetstat(SshFxpFsetstat packet) throws IOException;

    SftpPacket onSshFxpOpendir(SshFxpOpendir packet) throws IOException;

    /**
     * The client repeats this request until the answer is a status of end of file.
     */
    SftpPacket onSshFxpReaddir(SshFxpReaddir packet) throws IOException;

    SftpPacket onSshFxpRemove(SshFxpRemove packet) throws IOException;

    SftpPacket onSshFxpMkdir(SshFxpMkdir packet) throws IOException;

    SftpPacket onSshFxpRmdir(SshFxpRmdir packet) throws IOException;

    SftpPacket onSshFxpRealpath(SshFxpRealpath packet) throws IOException;

    SftpPacket onSshFxpStat(SshFxpStat packet) throws IOException;
}
