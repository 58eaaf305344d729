/*
 * Represents the SFTP request of type 8, which asks for the attributes of an open file named by a
 * handle. readFrom decodes the request id and the handle, and writeTo sends the base header
 * followed by the handle. accept routes the packet to the dispatcher's onSshFxpFstat and returns
 * that method's reply packet.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpFstat extends SftpPacket implements Dispatchable {

    // public -------------------------------------------------------------

    public static final int TYPE = 8;

    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        long packetId = SshUint32.readLongFrom(in);
        byte[] handle = SshString.readValue(in);
        SftpPacket packet = new SshFxpFstat(handle);
        packet.setId(packetId);
        return packet;
    }

    /**
     * Stores the caller's array by reference, so the packet shares it with the caller.
     */
    public SshFxpFstat(byte[] handle) {
        super(TYPE);
        Preconditions.checkNotNull(handle);

        this.handle = handle;
    }

    public byte[] getHandle() {
        return handle;
    }

    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {
        super.writeTo(out, charset);
        SshString.writeValue(handle, out);
    }

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Preconditions.checkNotNull(dispatcher);
        return dispatcher.onSshFxpFstat(this);
    }

    /**
     * Starts with strings[1], then strings[0], then the handle bytes as signed decimals separated
     * by spaces. For example, {3, 4} gives "3 4". An empty handle yields only the two labels.
     */
    @Override
    public String toString() {
        boolean bl = SftpFileAttributes.flowFlag != 0;
        StringBuffer buffer = new StringBuffer(strings[1]);
        buffer.append(strings[0]);
        int n = 0;
        while (n < handle.length) {
            buffer.append(handle[n]);
            // A non-zero SftpFileAttributes.flowFlag stops the output after the first byte. The
            // two later flag checks never change the result once this one has passed.
            if (bl) break;
            if (bl) continue;
            if (n < handle.length - 1) {
                buffer.append(' ');
            }
            ++n;
            if (!bl) continue;
            break;
        }
        return buffer.toString();
    }

    // private ------------------------------------------------------------

    private final byte[] handle;

    /**
     * Built at class load by XORing each character with a constant that repeats every five
     * positions.
     */
    private static final String[] strings;

    static {
        String[] ss = new String[2];
        char[] cArray = "".toCharArray();
        int n = cArray.length;
        for (int i = 0; n > i; ++i) {
            int k = i % 5;
            cArray[i] = (char) (cArray[i] ^ (k == 0 ? 49 : k == 1 ? 59 : k == 2 ? 23 : k == 3 ? 120 : 79));
        }
        String string = new String(cArray).intern();
        ss[0] = string;
        cArray = "".toCharArray();
        n = cArray.length;
        for (int i = 0; n > i; ++i) {
            int k = i % 5;
            cArray[i] = (char) (cArray[i] ^ (k == 0 ? 49 : k == 1 ? 59 : k == 2 ? 23 : k == 3 ? 120 : 79));
        }
        string = new String(cArray).intern();
        ss[1] = string;
        strings = ss;
    }
}
