/*
 * Holds a list of names and serializes it as a 32-bit count followed by each entry. readFrom and
 * writeTo walk the same order. Writing a single entry is a protected hook, so a subclass can
 * change each entry's layout while reusing the count and the loop. The array is cloned on the way
 * in and on the way out, so callers cannot replace entries of the stored list.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH_FXP_NAME: the answer to SSH_FXP_READDIR, SSH_FXP_REALPATH and
 * SSH_FXP_READLINK, a count and then that many names.
 */
public class SshFxpName extends SftpPacket {

    public static final int TYPE = 104;

    private final SftpName[] names;

    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        long id = SshUint32.readLongFrom(in);
        // The count is checked against the bytes still available before an array of that size is
        // allocated.
        SftpName[] names = new SftpName[checkCount(SshUint32.readLongFrom(in), in)];
        for (int i = 0; i < names.length; i++) {
            // Java evaluates arguments left to right, so the wire order holds: file name bytes,
            // then the long name in the charset, then the attributes.
            names[i] = new SftpName(SshString.readValue(in), SshString.readValue(in, charset),
                                    SftpFileAttributes.readFrom(in, charset));
        }
        SftpPacket packet = new SshFxpName(names);
        packet.setId(id);
        return packet;
    }

    /** A count that the rest of the packet cannot hold is refused before an array is made for it. */
    protected static int checkCount(long count, InputStream in) throws IOException {
        // Every entry needs at least one byte, so a count above the bytes available is refused;
        // for example, a count of 1000000 with 200 bytes left throws. Passing the check also
        // bounds the count by an int, so the cast below cannot overflow.
        if (count > in.available()) {
            throw new IOException("name count " + count + " exceeds the packet");
        }
        return (int) count;
    }

    public SshFxpName(SftpName[] names) {
        super(TYPE);
        Preconditions.checkNotNull(names);
        this.names = names.clone();
    }

    public SftpName[] getNames() {
        return names.clone();
    }

    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {
        super.writeTo(out, charset);
        SshUint32.writeIntTo(names.length, out);
        for (int i = 0; i < names.length; i++) {
            writeNameTo(names[i], out, charset);
        }
    }

    protected void writeNameTo(SftpName name, OutputStream out, String charset) throws IOException {
        SshString.writeValue(name.getFileNameBytes(), out);
        // A null long name is written as an empty string, so every entry keeps the same
        // three-field layout.
        SshString.writeValue(name.getLongName() == null ? "" : name.getLongName(), charset, out);
        name.getAttributes().writeTo(out, charset);
    }
}
