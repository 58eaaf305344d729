/*
 * Holds the service name of an SSH service-request message (type 5). It reads the name from a raw
 * stream or an SshReader and writes it back after the base class part. Both readers let
 * IOException propagate, so a caller sees the read failure rather than a default name.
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

public class SshMsgServiceRequest
extends Message {

    public static final int TYPE = 5;

    private final String serviceName;

    public static SshMsgServiceRequest readFrom(InputStream in)
    throws IOException {

        // The stream is null-checked before any bytes are consumed.
        Preconditions.checkNotNull(in);

        String serviceName = new String(SshString.readValue(in), "");
        return new SshMsgServiceRequest(serviceName);
    }

    public static Message readFrom(SshReader reader) throws IOException {

        Preconditions.checkNotNull(reader);
        String serviceName = reader.readString();
        return new SshMsgServiceRequest(serviceName);
    }

    public SshMsgServiceRequest(String serviceName) {

        super(TYPE);
        // Rejecting null here lets getServiceName, toString and both writeTo methods use the name
        // unchecked.
        Preconditions.checkNotNull((Object) serviceName);

        this.serviceName = serviceName;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void writeTo(OutputStream out)
    throws IOException {

        // Order matters: the base class part precedes the name so a reader meets the fields in the
        // same sequence readFrom expects.
        super.writeTo(out);
        SshString.writeValue(serviceName.getBytes(""), out);
    }

    public void writeTo(SshWriter writer)
    throws IOException {

        super.writeTo(writer);
        writer.writeString(serviceName);
    }

    public String toString() {

        return "" + serviceName;
    }
}
