/*
 * Represents the reply packet of type 102, which carries an opaque file handle back to the
 * requester. readFrom decodes a request id and the handle bytes, and builds the packet through a
 * private constructor that also sets the id. writeTo writes the base header and then the handle.
 * The class does not implement Dispatchable, so it has no accept method for routing.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpHandle extends SftpPacket {

    // public -------------------------------------------------------------

    public static final int TYPE = 102;

    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        long packetId = SshUint32.readLongFrom(in);
        byte[] handle = SshString.readValue(in);
        return new SshFxpHandle(packetId, handle);
    }

    /**
     * Does not copy the array, so the caller and the packet share the same handle bytes.
     */
    public SshFxpHandle(byte[] handle) {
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

    @Override
    public String toString() {
        // Prints the two labels and then the handle bytes, separated by spaces; for example, {9,
        // 10} gives "9 10". A non-zero SftpFileAttributes.flowFlag stops the output after the
        // first byte.
        boolean bl = SftpFileAttributes.flowFlag != 0;
        StringBuffer buffer = new StringBuffer(strings[1]);
        buffer.append(strings[0]);
        int n = 0;
        while (n < handle.length) {
            buffer.append(handle[n]);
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
     * Used only by readFrom, to attach the decoded request id.
     */
    private SshFxpHandle(long packetId, byte[] handle) {
        this(handle);
        setId(packetId);
    }

    /**
     * Computed once at class load, using a five-constant XOR key chosen by character position
     * modulo 5.
     */
    private static final String[] strings;

    static {
        String[] ss = new String[2];
        char[] cArray = "".toCharArray();
        int n = cArray.length;
        for (int i = 0; n > i; ++i) {
            int k = i % 5;
            cArray[i] = (char) (cArray[i] ^ (k == 0 ? 81 : k == 1 ? 111 : k == 2 ? 18 : k == 3 ? 59 : 109));
        }
        String string = new String(cArray).intern();
        ss[0] = string;
        cArray = "".toCharArray();
        n = cArray.length;
        for (int i = 0; n > i; ++i) {
            int k = i % 5;
            cArray[i] = (char) (cArray[i] ^ (k == 0 ? 81 : k == 1 ? 111 : k == 2 ? 18 : k == 3 ? 59 : 109));
        }
        string = new String(cArray).intern();
        ss[1] = string;
        strings = ss;
    }
}
