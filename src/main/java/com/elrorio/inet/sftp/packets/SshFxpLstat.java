/*
 * Represents the SFTP request of type 7, which asks for the attributes of a path; the field name
 * lstat suggests links are not followed. readFrom decodes a request id and then a path string
 * using the given charset. writeTo encodes the path with the charset it receives, so both ends
 * must use the same one. accept routes the packet to onSshFxpLstat.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpLstat extends SftpPacket implements Dispatchable {

    // public -------------------------------------------------------------
    
    public static final int TYPE = 7;

    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        long packetId = SshUint32.readLongFrom(in);

        // The charset decides how the raw bytes become characters. A mismatch with the sender's
        // encoding garbles any non-ASCII path.
        String path = SshString.readValue(in, charset);
        
        SftpPacket packet = new SshFxpLstat(path);
        packet.setId(packetId);
        return packet;
    }
    
    public SshFxpLstat(String path) {
        super(TYPE);
        Preconditions.checkNotNull((Object) path);
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {
        super.writeTo(out, charset);
        SshString.writeValue(path, charset, out);
    }

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Preconditions.checkNotNull(dispatcher);
        return dispatcher.onSshFxpLstat(this);
    }

    /**
     * Appends the path directly after a fixed label.
     */
    @Override
    public String toString() {
        return text + path;
    }

    // private ------------------------------------------------------------

    private final String path;

    private static final String text = "".intern();

}
