/*
 * Represents the SFTP request of type 14, which creates a directory at a path with an initial
 * attribute block. readFrom decodes a request id, a path in the given charset, and the attributes
 * in that order. writeTo writes them back in the same order after the base header. accept passes
 * the packet to the dispatcher's onSshFxpMkdir and returns its reply.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpMkdir extends SftpPacket implements Dispatchable {

    // public ------------------------------------------------------------

    public static final int TYPE = 14;

    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        long packetId = SshUint32.readLongFrom(in);

        String path = SshString.readValue(in, charset);
        SftpFileAttributes attrs = SftpFileAttributes.readFrom(in, charset);

        SftpPacket packet = new SshFxpMkdir(path, attrs);
        packet.setId(packetId);
        return packet;
    }

    /**
     * The path and attrs are checked with Preconditions.checkNotNull and then stored as given;
     * attrs is shared with the caller, not copied.
     */
    public SshFxpMkdir(String path, SftpFileAttributes attrs) {
        super(TYPE);

        Preconditions.checkNotNull((Object) path);
        Preconditions.checkNotNull(attrs);

        this.path = path;
        this.attrs = attrs;
    }

    public String getPath() {
        return path;
    }

    public SftpFileAttributes getAttrs() {
        return attrs;
    }

    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {
        super.writeTo(out, charset);
        SshString.writeValue(path, charset, out);
        attrs.writeTo(out, charset);
    }

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Preconditions.checkNotNull(dispatcher);
        return dispatcher.onSshFxpMkdir(this);
    }

    /**
     * Uses the labels in the order 0, 2, 1. strings[2] goes before the path and strings[1] before
     * the attributes, so reordering the array would mislabel the fields.
     */
    @Override
    public String toString() {
        StringBuffer ret = new StringBuffer();
        ret.append(strings[0]);

        ret.append(strings[2]).append(path);
        ret.append(strings[1]).append(attrs);
        return ret.toString();
    }

    // private ------------------------------------------------------------

    private final String path;
    private final SftpFileAttributes attrs;

    /**
     * Three labels, each computed once at class load by XORing every character with one of five
     * constants, picked by index modulo 5.
     */
    private static final String[] strings;

    static {
        String[] ss = new String[3];
        char[] cs = "".toCharArray();
        int length = cs.length;
        for (int i = 0; length > i; ++i) {
            int k = i % 5;
            cs[i] = (char) (cs[i] ^ (k == 0 ? 105 : k == 1 ? 104 : k == 2 ? 77 : k == 3 ? 71 : 46));
        }
        ss[0] = new String(cs).intern();
        cs = "".toCharArray();
        length = cs.length;
        for (int i = 0; length > i; ++i) {
            int k = i % 5;
            cs[i] = (char) (cs[i] ^ (k == 0 ? 105 : k == 1 ? 104 : k == 2 ? 77 : k == 3 ? 71 : 46));
        }
        ss[1] = new String(cs).intern();
        cs = "".toCharArray();
        length = cs.length;
        for (int i = 0; length > i; ++i) {
            int k = i % 5;
            cs[i] = (char) (cs[i] ^ (k == 0 ? 105 : k == 1 ? 104 : k == 2 ? 77 : k == 3 ? 71 : 46));
        }
        ss[2] = new String(cs).intern();
        strings = ss;
    }

}
