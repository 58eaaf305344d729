/*
 * Represents the SFTP version packet of type 1, which carries a single protocol version number and
 * no request id. readFrom reads only that version, and writeTo writes the type byte and the
 * version. accept passes the packet to the dispatcher's onSshFxpInit.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpInit extends SftpPacket implements Dispatchable {

    // public -------------------------------------------------------------

    public static final int TYPE = 1;

    /**
     * The version is read as an int; this is the only field in the packet.
     */
    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        return new SshFxpInit(SshUint32.readIntFrom(in));
    }

    public SshFxpInit(int version) {
        super(TYPE);
        this.version = version;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Does not call super.writeTo. It writes just the type byte and the version, which mirrors
     * readFrom reading nothing but the version.
     */
    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {
        Preconditions.checkNotNull(out);

        SshByte.writeIntTo(type, out);
        SshUint32.writeIntTo(version, out);
    }

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Preconditions.checkNotNull(dispatcher);
        return dispatcher.onSshFxpInit(this);
    }

    @Override
    public String toString() {
        return text + version;
    }

    // private ------------------------------------------------------------

    private final int version;

    private static final String text = "".intern();
}
