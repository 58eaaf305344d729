/*
 * Wraps a message whose type id is supplied by the caller, with its body kept as raw bytes.
 * Writing emits the base class part, then the bytes unchanged. accept hands the message to the
 * dispatcher's unknown-message handler. The class has no readFrom, so instances come only from
 * direct construction.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.util.Preconditions;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;

import java.io.IOException;
import java.io.OutputStream;

public class SshMsgUnknown
extends Message
implements TransportDispatchable {

    private final byte[] data;

    public SshMsgUnknown(int messageId, byte[] data) {

        // The id comes from the caller rather than a TYPE constant, so one class can stand for any
        // message id.
        super(messageId);
        Preconditions.checkNotNull(data);

        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public void writeTo(OutputStream out)
    throws IOException {

        super.writeTo(out);
        // Nothing is added around the bytes, so data must already hold the complete encoded body.
        out.write(data);
    }

    public void writeTo(SshWriter writer)
    throws IOException {

        super.writeTo(writer);
        writer.write(data);
    }

    public boolean accept(TransportMessageDispatcher dispatcher) {
        return dispatcher.onSshMsgUnknown(this);
    }

    public String toString() {
        return "" + type;
    }
}
