/*
 * Represents the SSH unimplemented message (type 3), which carries a single uint32 value held in
 * messageNo. Both readers decode that value and wrap it, and both writeTo methods emit the base
 * class part followed by the value as an SSH uint32.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.util.Preconditions;
import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgUnimplemented
extends Message {

    public static final int TYPE = 3;

    /**
     * A long holds the full unsigned 32-bit range, which an int cannot. For example, all four
     * bytes set to 0xFF would read as -1 in an int but fit here as 4294967295.
     */
    private final long messageNo;

    public static SshMsgUnimplemented readFrom(InputStream in)
    throws IOException {

        Preconditions.checkNotNull(in);

        long messageNo = SshUint32.readLongFrom(in);
        return new SshMsgUnimplemented(messageNo);
    }

    public static Message readFrom(SshReader reader) throws IOException {

        Preconditions.checkNotNull(reader);

        // Read failures propagate as IOException, as in the stream variant.
        long messageNo = reader.readUint32();
        return new SshMsgUnimplemented(messageNo);
    }

    public SshMsgUnimplemented(long messageNo) {

        super(TYPE);
        this.messageNo = messageNo;
    }

    public long getMessageNo() {
        return messageNo;
    }

    public void writeTo(OutputStream out)
    throws IOException {

        super.writeTo(out);
        // The value is written after the base class part, mirroring the order in which readFrom
        // consumes it.
        SshUint32.writeLongTo(messageNo, out);
    }

    public void writeTo(SshWriter writer)
    throws IOException {

        super.writeTo(writer);
        writer.writeUint32(messageNo);
    }

    public String toString() {

        return "" + messageNo;
    }
}
