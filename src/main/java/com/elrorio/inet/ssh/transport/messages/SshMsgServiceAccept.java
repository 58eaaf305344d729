/*
 * Holds the service name from an SSH service-accept message (type 6). The two static readers build
 * it from a raw stream or an SshReader. Both writeTo methods emit the base class part, then the
 * name as an SSH string. Unlike the request counterpart, both readers catch IOException and return
 * a message with an empty service name instead of throwing.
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

public class SshMsgServiceAccept
extends Message {

    public static final int TYPE = 6;

    private final String serviceName;

    public static SshMsgServiceAccept readFrom(InputStream in) {

        Preconditions.checkNotNull(in);

        try {
            String serviceName = new String(SshString.readValue(in), "");
            return new SshMsgServiceAccept(serviceName);
        } catch (IOException e) {
            return new SshMsgServiceAccept("");
        }
    }

    public static Message readFrom(SshReader reader) {

        Preconditions.checkNotNull(reader);

        try {
            String serviceName = reader.readString();
            return new SshMsgServiceAccept(serviceName);
        } catch (IOException e) {
            return new SshMsgServiceAccept("");
        }
    }

    public SshMsgServiceAccept(String serviceName) {

        super(TYPE);
        // A null name is rejected at construction, so getServiceName, toString and both writeTo
        // methods can dereference the field without further checks.
        Preconditions.checkNotNull((Object) serviceName);

        this.serviceName = serviceName;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void writeTo(OutputStream out)
    throws IOException {

        // The base class part is written first, then the name converted to bytes and written as an
        // SSH string.
        super.writeTo(out);
        SshString.writeValue(serviceName.getBytes(""), out);
    }

    public void writeTo(SshWriter writer)
    throws IOException {

        super.writeTo(writer);
        // On this path the SshWriter encodes the string itself, whereas the stream path converts
        // it to bytes first.
        writer.writeString(serviceName);
    }

    public String toString() {

        return "" + serviceName;
    }
}
