/*
 * Models the SSH ignore message (type 2), which carries an opaque byte string. The message can be
 * decoded from a raw stream or from an SshReader. It is encoded back through the matching writer,
 * with the base class part written first, and routed through accept to the ignore handler of a
 * TransportMessageDispatcher.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.util.Preconditions;
import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgIgnore
extends Message
implements TransportDispatchable {

    public static final int TYPE = 2;

    private final byte[] data;

    public static SshMsgIgnore readFrom(InputStream in) {

        // Any exception while reading the payload, not only IOException, yields a message with an
        // empty payload instead of propagating to the caller.
        try {
            byte[] data = SshString.readValue(in);
            return new SshMsgIgnore(data);
        } catch (Exception e) {
            return new SshMsgIgnore(new byte[0]);
        }
    }

    /**
     * Unlike the stream variant, a null reader is rejected up front and read failures propagate as
     * IOException.
     */
    public static Message readFrom(SshReader reader) throws IOException {

        Preconditions.checkNotNull(reader);
        byte[] data = reader.readStringAsByteArray();
        return new SshMsgIgnore(data);
    }

    public SshMsgIgnore(byte[] data) {

        super(TYPE);
        Preconditions.checkNotNull(data);

        // The array is stored as passed, so later changes by the caller show through getData and
        // in the written output.
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public void writeTo(OutputStream out)
    throws IOException {

        // The base class part goes out before the payload, so the wire order is the base part
        // followed by the data encoded as an SSH string.
        super.writeTo(out);
        SshString.writeValue(data, out);
    }

    public void writeTo(SshWriter writer)
    throws IOException {

        super.writeTo(writer);
        writer.writeString(data);
    }

    public boolean accept(TransportMessageDispatcher dispatcher) {
        // Double dispatch: the result is whatever the dispatcher's ignore handler returns.
        return dispatcher.onSshMsgIgnore(this);
    }

    public String toString() {

        return "";
    }
}
