/*
 * Models a request for the target of a symbolic link, carrying one path after the shared
 * SftpPacket header. readFrom rebuilds it from a stream by reading the request id and then the
 * path. writeTo emits the header followed by the same path, so the two must keep that field order.
 * accept hands the packet to a version-3 dispatcher, and toString puts a label, fixed once at
 * class load, in front of the path.
 */
package com.elrorio.inet.sftp.v3.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.Dispatchable;
import com.elrorio.inet.sftp.packets.PacketDispatcher;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpReadlink extends SftpPacket implements Dispatchable {
    public static final int TYPE = 19;

    /**
     * Reads the request id first and the path second, in the given encoding. The id is attached
     * with setId after construction because the constructor takes only the path.
     */
    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        String name = SshString.readValue(in, encoding);
        SftpPacket packet = new SshFxpReadlink(name);
        packet.setId(id);
        return packet;
    }

    public SshFxpReadlink(String path) {
        super(TYPE);
        // A null path is rejected here so that getPath, writeTo and toString can use it without
        // further checks.
        Preconditions.checkNotNull(path);
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public void writeTo(OutputStream out, String encoding) throws IOException {
        super.writeTo(out, encoding);
        SshString.writeValue(path, encoding, out);
    }

    /**
     * A null dispatcher is rejected before the cast. A dispatcher that is not a PacketDispatcher3
     * causes a ClassCastException.
     */
    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Preconditions.checkNotNull(dispatcher);
        PacketDispatcher3 d3 = (PacketDispatcher3) dispatcher;
        return d3.onSshFxpReadlink(this);
    }

    @Override
    public String toString() {
        return label + path;
    }

    private final String path;

    private static final String label;
    // decodes the XOR-encoded label text
    static {
        // Each character is combined with one of five keys picked by its index modulo 5, so index
        // 7 uses the third key. The interned result is assigned to label once, when the class
        // loads.
        char[] cArr = "".toCharArray();
        for (int i = 0, len = cArr.length; len > i; i++) {
            switch (i % 5) {
                case 0:
                    cArr[i] ^= 17;
                    break;

                case 1:
                    cArr[i] ^= 8;
                    break;

                case 2:
                    cArr[i] ^= 27;
                    break;

                case 3:
                    cArr[i] ^= 6;
                    break;

                default:
                    cArr[i] ^= 74;
            }
        }
        label = new String(cArr).intern();
    }
}
