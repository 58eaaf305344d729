/*
 * Extends the base lstat request with a 32-bit mask of wanted attributes after the path. The base
 * class writes the header and path, and this class appends the mask. readFrom reads the path in
 * the charset and then the mask, in that order.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SshFxpLstat;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SshFxpLstat of SFTP version 4, which names the attributes it asks for.
 */
public class SshFxpLstat2 extends SshFxpLstat {

    /**
     * The wanted attributes, held by reference, so changes made to the object later show up when
     * it is written.
     */
    private final AttributePresenceFlags2 flags;

    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        long id = SshUint32.readLongFrom(in);
        // The path is decoded with the charset before the mask is read, matching the order writeTo
        // uses.
        SftpPacket packet = new SshFxpLstat2(SshString.readValue(in, charset), new AttributePresenceFlags2(SshUint32.readIntFrom(in)));
        packet.setId(id);
        return packet;
    }

    public SshFxpLstat2(String path, AttributePresenceFlags2 flags) {
        super(path);
        Preconditions.checkNotNull(flags);
        this.flags = flags;
    }

    public AttributePresenceFlags2 getFlags() {
        return flags;
    }

    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {
        // The mask goes after the path that the base class writes; reversing these would break
        // readFrom.
        super.writeTo(out, charset);
        SshUint32.writeIntTo(flags.getValue(), out);
    }
}
