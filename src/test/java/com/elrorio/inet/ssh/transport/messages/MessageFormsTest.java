/*
 * Checks that SshMsgUnimplemented gives the same bytes written to a plain OutputStream and through
 * SshWriter. Its static readFrom reads the message back once the type byte has been taken off the
 * stream. SshMsgIgnore's readFrom reads straight from an InputStream that holds only the body.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import static org.junit.jupiter.api.Assertions.*;

class MessageFormsTest {

    @Test
    void streamAndWriterFormsGiveTheSamePayloadAndReadBack() throws IOException {
        SshMsgUnimplemented sent = new SshMsgUnimplemented(0x01020304L);
        ByteArrayOutputStream viaStream = new ByteArrayOutputStream();
        sent.writeTo(viaStream);
        ByteArrayOutputStream viaWriter = new ByteArrayOutputStream();
        sent.writeTo(new SshWriter(viaWriter));
        // Type byte 3, then the message number as a big-endian uint32.
        assertArrayEquals(new byte[] { 3, 1, 2, 3, 4 }, viaStream.toByteArray());
        assertArrayEquals(viaStream.toByteArray(), viaWriter.toByteArray());

        InputStream in = new ByteArrayInputStream(viaStream.toByteArray());
        // The caller consumes the type byte; readFrom then reads only the body.
        assertEquals(SshMsgUnimplemented.TYPE, in.read());
        SshMsgUnimplemented read = (SshMsgUnimplemented) SshMsgUnimplemented.readFrom(new SshReader(in));
        assertEquals(0x01020304L, read.getMessageNo());

        SshMsgIgnore ignore = (SshMsgIgnore) SshMsgIgnore.readFrom(
            new ByteArrayInputStream(new byte[] { 0, 0, 0, 2, 'h', 'i' }));
        assertArrayEquals(new byte[] { 'h', 'i' }, ignore.getData());
    }
}
