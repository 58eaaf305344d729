/*
 * Extends the status reply with a human-readable message and a language tag, both encoded as SSH
 * strings after the base status fields. readFrom reads the id, the numeric status, the message and
 * the tag in that order and builds the packet. writeTo lets SshFxpStatus write its part before
 * appending the message and the tag, so the two methods mirror each other. toString appends the
 * labelled message and tag to the base description.
 */
package com.elrorio.inet.sftp.v3.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SshFxpStatus;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.tunnel.core.config.ConfigFlags;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpStatus2 extends SshFxpStatus {
    /**
     * The field order here must match writeTo: id, status code, message, then language tag. The
     * code is read as an int while the id is read as a long, and the id is attached with setId
     * after construction.
     */
    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        int code = SshUint32.readIntFrom(in);
        String message = SshString.readValue(in, encoding);
        String languageTag = SshString.readValue(in, encoding);
        SftpPacket packet = new SshFxpStatus2(code, message, languageTag);
        packet.setId(id);
        return packet;
    }

    /**
     * Both strings must be non-null, although an empty message or tag is accepted.
     */
    public SshFxpStatus2(int status, String message, String languageTag) {
        super(status);
        Preconditions.checkNotNull(message);
        Preconditions.checkNotNull(languageTag);
        this.message = message;
        this.languageTag = languageTag;
    }

    public String getMessage() {
        return message;
    }

    public String getLanguageTag() {
        return languageTag;
    }

    @Override
    public void writeTo(OutputStream out, String encoding) throws IOException {
        // The base class writes its fields first, so a reader sees the status data before the
        // message and tag.
        super.writeTo(out, encoding);
        SshString.writeValue(message, encoding, out);
        SshString.writeValue(languageTag, encoding, out);
    }

    @Override
    public String toString() {
        boolean debugOn = debug;
        StringBuffer buffer = new StringBuffer();
        // labels[0] precedes the message and labels[1] precedes the tag. Both labels are set once
        // in the static blocks below.
        buffer.append(super.toString());
        buffer.append(labels[0]).append(message);
        buffer.append(labels[1]).append(languageTag).append("");
        String result = buffer.toString();
        if (debugOn) {
            ConfigFlags.counter++;
        }
        return result;
    }

    protected final String message;
    protected final String languageTag;

    /**
     * The array is created with two entries. The static blocks that follow then rewrite each entry
     * in place, running in source order at class load.
     */
    private static final String[] labels;
    static {
        labels = new String[] {
                "",
                ""
        };
    }

    // decode the XOR-encoded label texts
    static {
        // Uses the same five-key cycle as the block for labels[1]: a character at index i uses the
        // key at position i % 5, so index 6 uses the second key.
        char[] cArr = labels[0].toCharArray();
        for (int i = 0, len = cArr.length; len > i; i++) {
            switch (i % 5) {
                case 0:
                    cArr[i] ^= 78;
                    break;

                case 1:
                    cArr[i] ^= 117;
                    break;

                case 2:
                    cArr[i] ^= 10;
                    break;

                case 3:
                    cArr[i] ^= 15;
                    break;

                default:
                    cArr[i] ^= 59;
            }
        }
        labels[0] = new String(cArr).intern();
    }
    static {
        char[] cArr = labels[1].toCharArray();
        for (int i = 0, len = cArr.length; len > i; i++) {
            switch (i % 5) {
                case 0:
                    cArr[i] ^= 78;
                    break;

                case 1:
                    cArr[i] ^= 117;
                    break;

                case 2:
                    cArr[i] ^= 10;
                    break;

                case 3:
                    cArr[i] ^= 15;
                    break;

                default:
                    cArr[i] ^= 59;
            }
        }
        labels[1] = new String(cArr).intern();
    }

    public static boolean debug = false;
}
