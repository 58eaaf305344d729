package com.elrorio.inet.sftp;

import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An SFTP packet: its type byte, the request id that pairs a request with
 * its response, and what a subclass writes after them. Each subclass reads
 * its body with a static <code>readFrom(InputStream, String charset)</code>.
 */
public abstract class SftpPacket {

    protected final int type;
    /**
     * The id is a long so that it can hold the whole uint32 range.
     */
    private long id;

    protected SftpPacket(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Writes the type byte and then the id. A subclass writes its fields after calling this.
     */
    public void writeTo(OutputStream out, String charset) throws IOException {
        SshByte.writeIntTo(type, out);
        SshUint32.writeLongTo(id, out);
    }
}
