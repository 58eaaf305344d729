/*
 * Builds the SFTP rename request packet, type 18, which carries an old path and a new path.
 * writeTo emits the base packet fields and then both paths as SSH strings, old path first.
 * readFrom reads a 32-bit request id followed by the two strings in that same order, so writeTo
 * and readFrom must change together. accept routes the packet to a PacketDispatcher2, and toString
 * joins three label strings with the paths.
 */
package com.elrorio.inet.sftp.v2.packets;

import com.elrorio.util.Preconditions;
import com.elrorio.inet.tunnel.core.config.ConfigFlags;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.Dispatchable;
import com.elrorio.inet.sftp.packets.PacketDispatcher;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpRename extends SftpPacket implements Dispatchable {
    public static boolean flag;

    public static final int TYPE = 18;

    private final String oldPath;
    private final String newPath;

    private static final String[] labels;

    // Decodes the obfuscated label strings
    static {
        // As in the client classes, each character is XORed with a key chosen by its index modulo
        // 5; each of the three strings starts again at index 0.
        String[] encoded = {"", "", ""};
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 126;
                        break;
                    case 1:
                        key = 107;
                        break;
                    case 2:
                        key = 119;
                        break;
                    case 3:
                        key = 37;
                        break;
                    default:
                        key = 90;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            decoded[n] = new String(chars).intern();
        }
        labels = decoded;
    }

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        boolean flag = SshFxpRename.flag;
        // The id is read before either path, and it is applied through setId below because the
        // constructor takes no id.
        long id = SshUint32.readLongFrom(in);
        // The old path is read before the new path because Java evaluates constructor arguments
        // from left to right.
        SftpPacket packet = new SshFxpRename(SshString.readValue(in, encoding), SshString.readValue(in, encoding));
        packet.setId(id);
        if (ConfigFlags.count != 0) {
            flag = !flag;
            SshFxpRename.flag = flag;
        }
        return packet;
    }

    public SshFxpRename(String oldPath, String newPath) {
        super(TYPE);
        // Both paths must be non-null, because writeTo serializes them without further checks.
        Preconditions.checkNotNull(oldPath);
        Preconditions.checkNotNull(newPath);

        this.oldPath = oldPath;
        this.newPath = newPath;
    }

    public String getOldPath() {
        return oldPath;
    }

    public String getNewPath() {
        return newPath;
    }

    @Override
    public void writeTo(OutputStream out, String encoding) throws IOException {
        super.writeTo(out, encoding);

        SshString.writeValue(oldPath, encoding, out);
        SshString.writeValue(newPath, encoding, out);
    }

    public SftpPacket accept(PacketDispatcher handler) throws IOException {
        // The null check runs before the cast, so a null handler fails the precondition. A handler
        // that is not a PacketDispatcher2 fails at the cast.
        Preconditions.checkNotNull(handler);

        PacketDispatcher2 dispatcher = (PacketDispatcher2)handler;
        return dispatcher.onSshFxpRename(this);
    }

    @Override
    public String toString() {
        boolean flag = SshFxpRename.flag;
        StringBuffer s = new StringBuffer();
        // The output order is labels[1], labels[0] with the old path, then labels[2] with the new
        // path, so the array order differs from the output order.
        s.append(labels[1]);
        s.append(labels[0]).append(oldPath);
        s.append(labels[2]).append(newPath);

        String s1 = s.toString();
        if (flag) {
            ConfigFlags.count++;
        }
        return s1;
    }
}
