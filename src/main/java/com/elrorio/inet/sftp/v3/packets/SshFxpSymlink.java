/*
 * Models a request to create a symbolic link, carrying a link path and a target path after the
 * shared SftpPacket header. readFrom reads the request id, then the link path, then the target
 * path. writeTo emits the header and the two paths in that same order, so changing the order on
 * only one side would swap link and target on the wire. accept routes the packet to the version-3
 * dispatcher's symlink handler, and toString builds a labelled description from both paths.
 */
package com.elrorio.inet.sftp.v3.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.Dispatchable;
import com.elrorio.inet.sftp.packets.PacketDispatcher;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.tunnel.core.config.ConfigFlags;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpSymlink extends SftpPacket implements Dispatchable {
    public static final int TYPE = 20;

    /**
     * The id is read before the paths and applied with setId, since the constructor accepts only
     * the two paths.
     */
    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        String linkPath = SshString.readValue(in, encoding);
        String targetPath = SshString.readValue(in, encoding);
        SftpPacket packet = new SshFxpSymlink(linkPath, targetPath);
        packet.setId(id);
        return packet;
    }

    public SshFxpSymlink(String linkPath, String targetPath) {
        super(TYPE);
        // Both paths must be non-null. They are kept as given, with no check that they differ or
        // are non-empty.
        Preconditions.checkNotNull(linkPath);
        Preconditions.checkNotNull(targetPath);
        this.linkPath = linkPath;
        this.targetPath = targetPath;
    }

    public String getLinkPath() {
        return linkPath;
    }

    public String getTargetPath() {
        return targetPath;
    }

    @Override
    public void writeTo(OutputStream out, String encoding) throws IOException {
        // The header comes first, then linkPath, then targetPath; readFrom expects exactly this
        // order.
        super.writeTo(out, encoding);
        SshString.writeValue(linkPath, encoding, out);
        SshString.writeValue(targetPath, encoding, out);
    }

    /**
     * A null dispatcher is rejected before the cast. A dispatcher that is not a PacketDispatcher3
     * causes a ClassCastException.
     */
    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Preconditions.checkNotNull(dispatcher);
        PacketDispatcher3 d3 = (PacketDispatcher3) dispatcher;
        return d3.onSshFxpSymlink(this);
    }

    @Override
    public String toString() {
        boolean debugOn = SshFxpStatus2.debug;
        StringBuffer sb = new StringBuffer();
        // The text is built as labels[2], then labels[0] followed by the link path, then labels[1]
        // followed by the target path.
        sb.append(labels[2]);
        sb.append(labels[0]).append(linkPath);
        sb.append(labels[1]).append(targetPath);
        String result = sb.toString();
        if (ConfigFlags.counter != 0) {
            SshFxpStatus2.debug = !debugOn;
        }
        return result;
    }

    private final String linkPath;
    private final String targetPath;

    /**
     * Three entries are created first. Each is then rewritten in place by the static blocks below,
     * which run in source order when the class loads, before any call to toString.
     */
    private static final String[] labels;
    static {
        labels = new String[] {
                "",
                "",
                ""
        };
    }

    // decode the XOR-encoded label texts
    static {
        // Characters are transformed with a five-key cycle chosen by index modulo 5: index 3 uses
        // the fourth key, and index 5 wraps back to the first. The blocks for labels[1] and
        // labels[2] use the same keys.
        char[] cArr = labels[0].toCharArray();
        for (int i = 0, len = cArr.length; len > i; i++) {
            switch (i % 5) {
                case 0:
                    cArr[i] ^= 87;
                    break;

                case 1:
                    cArr[i] ^= 72;
                    break;

                case 2:
                    cArr[i] ^= 39;
                    break;

                case 3:
                    cArr[i] ^= 108;
                    break;

                default:
                    cArr[i] ^= 42;
            }
        }
        labels[0] = new String(cArr).intern();
    }
    static {
        char[] cArr = labels[1].toCharArray();
        for (int i = 0, len = cArr.length; len > i; i++) {
            switch (i % 5) {
                case 0:
                    cArr[i] ^= 87;
                    break;

                case 1:
                    cArr[i] ^= 72;
                    break;

                case 2:
                    cArr[i] ^= 39;
                    break;

                case 3:
                    cArr[i] ^= 108;
                    break;

                default:
                    cArr[i] ^= 42;
            }
        }
        labels[1] = new String(cArr).intern();
    }
    static {
        char[] cArr = labels[2].toCharArray();
        for (int i = 0, len = cArr.length; len > i; i++) {
            switch (i % 5) {
                case 0:
                    cArr[i] ^= 87;
                    break;

                case 1:
                    cArr[i] ^= 72;
                    break;

                case 2:
                    cArr[i] ^= 39;
                    break;

                case 3:
                    cArr[i] ^= 108;
                    break;

                default:
                    cArr[i] ^= 42;
            }
        }
        labels[2] = new String(cArr).intern();
    }

}
