/*
 * Counterpart of SshReader that writes SSH wire values to one output stream, delegating strings
 * and uint32 values to their codecs and passing raw bytes straight through.
 */
package com.elrorio.inet.ssh;

import com.elrorio.util.Preconditions;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes SSH data types (RFC 4251) to a stream; strings as text are UTF-8.
 */
public class SshWriter {

    private final OutputStream out;

    public SshWriter(OutputStream out) {
        Preconditions.checkNotNull(out);
        this.out = out;
    }

    /**
     * Writes the bytes as they are, with no length prefix; Message.writeTo(SshWriter) uses it for
     * the single type byte.
     */
    public void write(byte[] data) throws IOException {
        out.write(data);
    }

    public void writeString(byte[] value) throws IOException {
        SshString.writeValue(value, out);
    }

    public void writeString(String value) throws IOException {
        SshString.writeValue(value, "UTF-8", out);
    }

    public void writeUint32(long value) throws IOException {
        SshUint32.writeLongTo(value, out);
    }
}
