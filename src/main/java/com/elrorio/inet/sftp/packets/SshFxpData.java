/*
 * Holds a block of file bytes as an SFTP packet of type 103. readFrom decodes a request id and
 * then a length-prefixed byte string. writeTo emits the base header followed by that same byte
 * string, so the two formats match.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpData extends SftpPacket {

    // public -------------------------------------------------------------
    public static final int TYPE = 103;

    /**
     * The stream must already be past the type byte, because decoding starts at the request id.
     */
    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        long packetId = SshUint32.readLongFrom(in);
        byte[] data = SshString.readValue(in);
        return new SshFxpData(packetId, data);
    }

    public SshFxpData(byte[] data) {
        this(data, 0, data.length);
    }

    /**
     * Copies only the requested range into a new array, so the caller may reuse its buffer
     * afterwards. For example, a 10-byte array with offset 4 and length 3 keeps bytes 4, 5 and 6.
     * A range that runs past the source makes System.arraycopy throw, and a negative length fails
     * at the array allocation.
     */
    public SshFxpData(byte[] data, int offset, int length) {
        super(TYPE);
        this.data = new byte[length];
        System.arraycopy(data, offset, this.data, 0, this.data.length);
    }

    /**
     * Returns the packet's own array, not a copy, so writes to it change what writeTo sends.
     */
    public byte[] getData() {
        return data;

    }

    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {
        super.writeTo(out, charset);
        SshString.writeValue(data, out);
    }

    @Override
    public String toString() {
        return text;
    }

    // private ------------------------------------------------------------

    private final byte[] data;

    /**
     * Goes through the public constructor, so the decoded array is copied once more before the id
     * is set.
     */
    private SshFxpData(long packetId, byte[] data) {
        this(data);
        setId(packetId);
    }

    private static final String text = "".intern();
}
