package com.elrorio.inet.ssh.types;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The SSH <code>string</code> type (RFC 4251, section 5): a uint32 length
 * followed by that many octets.
 */
public final class SshString {

    private SshString() {
    }

    public static byte[] readValue(InputStream in) throws IOException {
        long length = SshUint32.readLongFrom(in);
        if (length > Integer.MAX_VALUE) {
            throw new IOException("string length out of range: " + length);
        }
        byte[] value = new byte[(int) length];
        new DataInputStream(in).readFully(value);
        return value;
    }

    public static String readValue(InputStream in, String charset) throws IOException {
        return new String(readValue(in), charset);
    }

    public static void writeValue(byte[] value, OutputStream out) throws IOException {
        SshUint32.writeIntTo(value.length, out);
        out.write(value);
    }

    public static void writeValue(String value, String charset, OutputStream out)
    throws IOException {
        writeValue(value.getBytes(charset), out);
    }
}
