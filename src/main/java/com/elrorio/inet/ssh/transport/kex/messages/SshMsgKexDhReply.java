/*
 * Holds the server's Diffie-Hellman reply of message type 31: its host key blob K_S, its exchange
 * value f and a signature blob. readFrom reads them in wire order, K_S and the signature as SSH
 * strings and f as an mpint. writeTo emits them in that same order after the base Message's
 * output, so the two stay paired only while both keep this order. The byte arrays are stored and
 * returned as given, so a caller that changes one also changes the message.
 */
package com.elrorio.inet.ssh.transport.kex.messages;

import com.elrorio.util.Preconditions;
import com.elrorio.inet.tunnel.core.config.ConfigFlags;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.inet.ssh.types.SshString;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

public class SshMsgKexDhReply extends Message {

    public static final int TYPE = 31;

    private final byte[] serverHostKey;
    private final BigInteger fValue;
    private final byte[] signature;

    public static SshMsgKexDhReply readFrom(InputStream in) throws IOException {
        Preconditions.checkNotNull(in);

        byte[] k_s = SshString.readValue(in);
        BigInteger f = SshMpint.readBigIntegerFrom(in);
        byte[] sig = SshString.readValue(in);

        return new SshMsgKexDhReply(k_s, f, sig);
    }

    /**
     * All three parts must be non-null, and each is checked before any field is set.
     */
    public SshMsgKexDhReply(byte[] serverHostKey, BigInteger fValue, byte[] signature) {
        super(TYPE);
        int count = counter;

        Preconditions.checkNotNull(serverHostKey);
        Preconditions.checkNotNull(fValue);
        Preconditions.checkNotNull(signature);

        this.serverHostKey = serverHostKey;
        this.fValue = fValue;
        this.signature = signature;

        if (count != 0) {
            ConfigFlags.counter++;
        }
    }

    public byte[] getServerHostKey() {

        return serverHostKey;
    }

    public BigInteger getF() {

        return fValue;
    }

    public byte[] getSignature() {

        return signature;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);

        SshString.writeValue(serverHostKey, out);
        SshMpint.writeBigIntegerTo(fValue, out);
        SshString.writeValue(signature, out);
    }

    public static int counter;

    // XOR-decodes an obfuscated string literal
    private static final String decode(String s) {
        // Uses the same five-key XOR cycle by index mod 5 as the other messages, but with this
        // class's own keys; the output is interned.
        char ac[] = s.toCharArray();
        int i = ac.length;
        for(int j=0; i>j; j++) {
            switch (j % 5) {
            case 0:
                ac[j] = (char)(ac[j] ^ 0x19);
                break;

            case 1:
                ac[j] = (char)(ac[j] ^ 0x43);
                break;

            case 2:
                ac[j] = (char)(ac[j] ^ 0x45);
                break;

            case 3:
                ac[j] = (char)(ac[j] ^ 0x4);
                break;

            default:
                ac[j] = (char)(ac[j] ^ 0x7f);
                break;
            }
        }
        return (new String(ac)).intern();
    }

    private static final String strings[] = {
        decode(""), decode("")
    };

    @Override
    public String toString() {
        int count = counter;
        StringBuffer message = new StringBuffer();
        // Shows the two decoded labels followed by f only; the host key and signature are left
        // out.
        message.append(strings[0]);
        message.append(strings[1]).append(fValue);
        String s = message.toString();
        if(ConfigFlags.counter != 0) {
            counter = count + 1;
        }
        return s;
    }

}
