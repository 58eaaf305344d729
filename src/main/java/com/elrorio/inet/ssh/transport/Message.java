package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.types.SshByte;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An SSH transport message (RFC 4253): a payload that starts with its
 * message type byte. Subclasses write the rest after calling
 * <code>super.writeTo</code>.
 */
public abstract class Message {

    protected final int type;

    /**
     * type is the message number. Only its low eight bits are ever written.
     */
    protected Message(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void writeTo(OutputStream out) throws IOException {
        SshByte.writeIntTo(type, out);
    }

    public void writeTo(SshWriter writer) throws IOException {
        // Writes the type byte alone, whatever the subclass.
        writer.write(new byte[] { (byte) type });
    }
}
