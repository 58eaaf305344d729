/*
 * Static reader and writer for the one-octet SSH byte type, handled as an int from 0 to 255.
 */
package com.elrorio.inet.ssh.types;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The SSH <code>byte</code> type (RFC 4251, section 5): one octet.
 */
public final class SshByte {

    private SshByte() {
    }

    public static int readIntFrom(InputStream in) throws IOException {
        // End of stream gives -1, which becomes an EOFException instead of a value.
        int value = in.read();
        if (value < 0) {
            throw new EOFException();
        }
        return value;
    }

    /**
     * Only the low eight bits are written, so 0x1FF goes out as 0xFF.
     */
    public static void writeIntTo(int value, OutputStream out) throws IOException {
        out.write(value & 0xff);
    }
}
