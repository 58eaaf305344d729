/*
 * Holds one SSH_MSG_KEXINIT, either built locally from a cookie and ten name-lists or parsed by
 * readFrom from a received payload. A parsed message also keeps the raw bytes after the type byte,
 * and writeTo sends them back verbatim, so the payload it reproduces is byte for byte what
 * arrived. A locally built one is serialised field by field with the reserved value zero.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.util.Preconditions;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH_MSG_KEXINIT (RFC 4253, section 7.1): a cookie, ten name-lists, the
 * first_kex_packet_follows flag and a reserved uint32. A received message keeps
 * its bytes as they came, since the exchange hash is taken over them.
 */
public class SshMsgKexInit extends Message {

    public static final int TYPE = 20;

    /** Indexes of the name-lists, in their order in the message. */
    public static final int KEX = 0, HOST_KEY = 1, CIPHER_C2S = 2, CIPHER_S2C = 3, MAC_C2S = 4,
        MAC_S2C = 5, COMPRESSION_C2S = 6, COMPRESSION_S2C = 7, LANGUAGE_C2S = 8, LANGUAGE_S2C = 9;
    /**
     * The number of name-lists; the constructor refuses any other count.
     */
    public static final int LISTS = 10;
    public static final int COOKIE_LENGTH = 16;

    private static final String CHARSET = "US-ASCII";

    private final byte[] cookie;
    private final String[][] nameLists;
    private final boolean firstKexPacketFollows;
    /**
     * The payload bytes after the type byte as they were received; null for a message built
     * locally.
     */
    private final byte[] received;

    public static SshMsgKexInit readFrom(InputStream in) throws IOException {
        Preconditions.checkNotNull(in);

        // Takes everything left in the stream, including any bytes after the reserved field, and
        // parses from a copy.
        byte[] received = in.readAllBytes();
        DataInputStream data = new DataInputStream(new ByteArrayInputStream(received));
        byte[] cookie = new byte[COOKIE_LENGTH];
        data.readFully(cookie);
        String[][] nameLists = new String[LISTS][];
        for (int i = 0; i < LISTS; i++) {
            String names = SshString.readValue(data, CHARSET);
            // An empty list becomes an empty array, because "".split(",") would give one empty
            // name; "aes128-ctr,aes256-ctr" gives two names.
            nameLists[i] = names.length() == 0 ? new String[0] : names.split(",");
        }
        // Any non-zero byte counts as true.
        boolean firstKexPacketFollows = SshByte.readIntFrom(data) != 0;
        SshUint32.readLongFrom(data); // reserved
        return new SshMsgKexInit(cookie, nameLists, firstKexPacketFollows, received);
    }

    public SshMsgKexInit(byte[] cookie, String[][] nameLists, boolean firstKexPacketFollows) {
        this(cookie, nameLists, firstKexPacketFollows, null);
    }

    private SshMsgKexInit(byte[] cookie, String[][] nameLists, boolean firstKexPacketFollows, byte[] received) {
        super(TYPE);
        // The cookie must be exactly 16 bytes and there must be exactly ten lists.
        Preconditions.checkArgument(cookie.length == COOKIE_LENGTH && nameLists.length == LISTS, "bad KEXINIT");

        this.cookie = cookie;
        this.nameLists = nameLists;
        this.firstKexPacketFollows = firstKexPacketFollows;
        this.received = received;
    }

    /** The names of one list, most preferred first; <code>list</code> is one of the index constants. */
    public String[] getNames(int list) {
        return nameLists[list];
    }

    public boolean isFirstKexPacketFollows() {
        return firstKexPacketFollows;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);

        if (received != null) {
            out.write(received);
            return;
        }
        out.write(cookie);
        for (int i = 0; i < LISTS; i++) {
            SshString.writeValue(String.join(",", nameLists[i]), CHARSET, out);
        }
        SshByte.writeIntTo(firstKexPacketFollows ? 1 : 0, out);
        SshUint32.writeIntTo(0, out);
    }
}
