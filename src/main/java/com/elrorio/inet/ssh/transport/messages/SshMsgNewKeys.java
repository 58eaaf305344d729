/*
 * Represents the SSH new-keys message (type 21), which has no fields of its own. Both readers only
 * null-check their argument and consume nothing, and the class adds no writeTo of its own.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.util.Preconditions;
import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.transport.Message;

import java.io.InputStream;

public class SshMsgNewKeys
extends Message {

    public static final int TYPE = 21;

    public static SshMsgNewKeys readFrom(InputStream in) {

        // The stream is never read, so any bytes after the type stay in it for the next reader.
        Preconditions.checkNotNull(in);
        return new SshMsgNewKeys();
    }

    public static Message readFrom(SshReader reader) {

        Preconditions.checkNotNull(reader);
        return new SshMsgNewKeys();
    }

    public SshMsgNewKeys() {
        super(TYPE);
    }

    public String toString() {
        return "";
    }
}
