/*
 * Reuses the base name list, with its count check, cloning and count-then-entries loop. It swaps
 * in a version 4 entry layout: the file name bytes, then the attributes, with no long name between
 * them. Reading and writing both follow that two-field layout.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SftpName;
import com.elrorio.inet.sftp.packets.SshFxpName;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH_FXP_NAME of SFTP version 4: each name has attributes of version 4
 * and no long (<code>ls -l</code>) form.
 */
public class SshFxpName2 extends SshFxpName {

    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        long id = SshUint32.readLongFrom(in);
        // The same count check as the base class refuses a count larger than the bytes still
        // available, before allocating.
        SftpName[] names = new SftpName[checkCount(SshUint32.readLongFrom(in), in)];
        for (int i = 0; i < names.length; i++) {
            // The long name is null because this layout carries none; callers of getLongName see
            // null for these entries.
            names[i] = new SftpName(SshString.readValue(in), null, SftpFileAttributes2.readFrom(in, charset));
        }
        SftpPacket packet = new SshFxpName2(names);
        packet.setId(id);
        return packet;
    }

    public SshFxpName2(SftpName[] names) {
        super(names);
    }

    @Override
    protected void writeNameTo(SftpName name, OutputStream out, String charset) throws IOException {
        SshString.writeValue(name.getFileNameBytes(), out);
        name.getAttributes().writeTo(out, charset);
    }
}
