/*
 * Reuses the base open request, with its flag word and writing, but parses and accepts only
 * version 4 attributes. The public constructor derives flags from an access mode and options, as
 * the base class does. The private one keeps a flag word read off the wire.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.file.FileAccess;
import com.elrorio.inet.file.OpenOptions;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SshFxpOpen;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;

/**
 * SSH_FXP_OPEN of SFTP version 4, with attributes of version 4; the open
 * flags are those of version 3.
 */
public class SshFxpOpen2 extends SshFxpOpen {

    /**
     * Reads the id, the path in the charset, the raw 32-bit flag word, then version 4 attributes,
     * in the base wire order.
     */
    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        long id = SshUint32.readLongFrom(in);
        SftpPacket packet = new SshFxpOpen2(SshString.readValue(in, charset), SshUint32.readIntFrom(in),
                                            SftpFileAttributes2.readFrom(in, charset));
        packet.setId(id);
        return packet;
    }

    public SshFxpOpen2(String path, FileAccess access, OpenOptions options, SftpFileAttributes2 attrs) {
        super(path, access, options, attrs);
    }

    /**
     * Used only by readFrom, so that parsed flags are stored unchanged instead of being rebuilt
     * from an access mode.
     */
    private SshFxpOpen2(String path, int flags, SftpFileAttributes2 attrs) {
        super(path, flags, attrs);
    }
}
