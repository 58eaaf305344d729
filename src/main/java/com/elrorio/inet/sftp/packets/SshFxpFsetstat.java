/*
 * Represents the SFTP request of type 10, which sets attributes on a file that is already open and
 * named by a handle. readFrom decodes the request id, the handle bytes and an attribute block in
 * that order. writeTo writes the base header, the handle and the attributes in the same order.
 * accept passes the packet to the dispatcher's onSshFxpFsetstat and returns whatever reply packet
 * that method produces.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpFsetstat extends SftpPacket implements Dispatchable {

    //public -------------------------------------------------------------

    public static final int TYPE = 10;

    /**
     * The id is set after construction because the public constructor takes no id.
     */
    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        long packetId = SshUint32.readLongFrom(in);
        byte[] handle = SshString.readValue(in);
        SftpFileAttributes attrs = SftpFileAttributes.readFrom(in, charset);
        SftpPacket packet = new SshFxpFsetstat(handle, attrs);
        packet.setId(packetId);
        return packet;
    }

    /**
     * Keeps the caller's handle array itself rather than a copy, so later changes to it show up in
     * getHandle and writeTo.
     */
    public SshFxpFsetstat(byte[] handle, SftpFileAttributes attrs) {
        super(TYPE);

        Preconditions.checkNotNull(handle);
        Preconditions.checkNotNull(attrs);

        this.handle = handle;
        this.attrs = attrs;
    }

    public byte[] getHandle() {
        return handle;
    }

    public SftpFileAttributes getAttrs() {
        return attrs;
    }

    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {
        super.writeTo(out, charset);
        SshString.writeValue(handle, out);
        attrs.writeTo(out, charset);
    }

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Preconditions.checkNotNull(dispatcher);
        return dispatcher.onSshFxpFsetstat(this);
    }

    /**
     * Builds strings[2], then strings[0], then each handle byte as a signed decimal with single
     * spaces between, then strings[1] and the attributes. For example, a handle {1, -1, 7} gives
     * "1 -1 7". An empty handle goes straight to the attributes part.
     */
    @Override
    public String toString() {
        boolean technicaldebt = SftpFileAttributes.flowFlag != 0;
        StringBuffer ret = new StringBuffer();
        ret.append(strings[2]);
        ret.append(strings[0]);
        int idx = 0;
        while (true) {
            if (idx < handle.length) {
                ret.append(handle[idx]);
                // When SftpFileAttributes.flowFlag is non-zero, this leaves the whole loop after
                // the first byte. Both strings[1] and the attributes are then skipped.
                if (technicaldebt) {
                    break;
                }
                if (!technicaldebt) {
                    // The guard keeps a trailing space from following the last byte.
                    if (idx < handle.length - 1) {
                        ret.append(' ');
                    }
                    ++idx;
                }
                if (!technicaldebt) {
                    continue;
                }
            }
            ret.append(strings[1]).append(attrs);
            break;
        }
        return ret.toString();
    }

    // private ------------------------------------------------------------

    private final byte[] handle;
    private final SftpFileAttributes attrs;

    /**
     * The three labels are computed once, at class load. Each character is XORed with one of five
     * constants, picked by its position modulo 5.
     */
    private static final String[] strings;

    static {
        String[] ss = new String[3];
        char[] cs = "".toCharArray();
        int length = cs.length;
        for (int i = 0; length > i; ++i) {
            int k = i % 5;
            cs[i] = (char) (cs[i] ^ (k == 0 ? 16 : k == 1 ? 1 : k == 2 ? 94 : k == 3 ? 125 : 108));
        }
        ss[0] = new String(cs).intern();
        cs = "".toCharArray();
        length = cs.length;
        for (int i = 0; length > i; ++i) {
            int k = i % 5;
            cs[i] = (char) (cs[i] ^ (k == 0 ? 16 : k == 1 ? 1 : k == 2 ? 94 : k == 3 ? 125 : 108));
        }
        ss[1] = new String(cs).intern();
        cs = "".toCharArray();
        length = cs.length;
        for (int i = 0; length > i; ++i) {
            int k = i % 5;
            cs[i] = (char) (cs[i] ^ (k == 0 ? 16 : k == 1 ? 1 : k == 2 ? 94 : k == 3 ? 125 : 108));
        }
        ss[2] = new String(cs).intern();
        strings = ss;
    }
}
