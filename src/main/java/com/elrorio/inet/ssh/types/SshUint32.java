package com.elrorio.inet.ssh.types;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The SSH <code>uint32</code> type (RFC 4251, section 5): four octets,
 * most significant first.
 */
public final class SshUint32 {

    private SshUint32() {
    }

    /** Reads the value as a Java <code>int</code>; values above 2^31-1 come back negative. */
    public static int readIntFrom(InputStream in) throws IOException {
        return new DataInputStream(in).readInt();
    }

    /** Reads the value unsigned, 0 to 2^32-1. */
    public static long readLongFrom(InputStream in) throws IOException {
        return readIntFrom(in) & 0xffffffffL;
    }

    public static void writeIntTo(int value, OutputStream out) throws IOException {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }

    /** Writes the low 32 bits of <code>value</code>. */
    public static void writeLongTo(long value, OutputStream out) throws IOException {
        writeIntTo((int) value, out);
    }
}
