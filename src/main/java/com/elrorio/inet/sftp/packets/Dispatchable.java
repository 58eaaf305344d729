package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;

import java.io.IOException;

/**
 * A request packet that a server hands to its <code>PacketDispatcher</code>,
 * which returns the response.
 */
public interface Dispatchable {

    /**
     * The packet calls the dispatcher method for its own type, so a server needs no switch on
     * packet types.
     */
    SftpPacket accept(PacketDispatcher dispatcher) throws IOException;
}
