package com.elrorio.inet.ssh.types;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The SSH <code>uint64</code> type (RFC 4251, section 5): eight octets,
 * most significant first.
 */
public final class SshUint64 {

    private SshUint64() {
    }

    public static long readLongFrom(InputStream in) throws IOException {
        return new DataInputStream(in).readLong();
    }

    public static void writeLongTo(long value, OutputStream out) throws IOException {
        SshUint32.writeIntTo((int) (value >>> 32), out);
        SshUint32.writeIntTo((int) value, out);
    }
}
