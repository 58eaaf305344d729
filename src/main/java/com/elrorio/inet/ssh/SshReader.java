/*
 * Thin adapter that reads SSH wire values from one input stream, handing each read to the
 * SshString and SshUint32 codecs and decoding text strings as UTF-8.
 */
package com.elrorio.inet.ssh;

import com.elrorio.util.Preconditions;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads SSH data types (RFC 4251) from a stream; strings as text are UTF-8.
 */
public class SshReader {

    private final InputStream in;

    public SshReader(InputStream in) {
        // A null stream is rejected here rather than at the first read.
        Preconditions.checkNotNull(in);
        this.in = in;
    }

    public byte[] readStringAsByteArray() throws IOException {
        return SshString.readValue(in);
    }

    public String readString() throws IOException {
        return SshString.readValue(in, "UTF-8");
    }

    public long readUint32() throws IOException {
        return SshUint32.readLongFrom(in);
    }
}
