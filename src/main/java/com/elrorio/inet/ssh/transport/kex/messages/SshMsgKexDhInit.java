/*
 * Carries the client's Diffie-Hellman exchange value e in a key-exchange message of type 30,
 * serialised as one SSH mpint after whatever the base Message writes. readFrom parses only that
 * mpint into a new instance, so the caller must already have consumed any header in front of it.
 * writeTo emits the header through super and then e.
 */
package com.elrorio.inet.ssh.transport.kex.messages;

import com.elrorio.util.Preconditions;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshMpint;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

public class SshMsgKexDhInit extends Message {

    public static final int TYPE = 30;

    private final BigInteger exchangeValue;

    public static SshMsgKexDhInit readFrom(InputStream in) throws IOException {
        Preconditions.checkNotNull(in);

        BigInteger e = SshMpint.readBigIntegerFrom(in);
        
        return new SshMsgKexDhInit(e);
    }

    /**
     * Rejects a null value so that getE, writeTo and toString can rely on it being set.
     */
    public SshMsgKexDhInit(BigInteger exchangeValue) {
        super(TYPE);

        Preconditions.checkNotNull(exchangeValue);

        this.exchangeValue = exchangeValue;
    }

    public BigInteger getE() {

        return exchangeValue;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);

        SshMpint.writeBigIntegerTo(exchangeValue, out);
    }
    
    // XOR-decodes an obfuscated string literal
    private static final String decode(String s) {
        // XORs each char with one of five keys chosen by its index mod 5, so applying it twice
        // gives back the input; the result is interned.
        char ac[] = s.toCharArray();
        int i = ac.length;
        for(int j=0; i>j; j++) {
            switch (j % 5) {
            case 0:
                ac[j] = (char)(ac[j] ^ 0x72);
                break;

            case 1:
                ac[j] = (char)(ac[j] ^ 0x3d);
                break;

            case 2:
                ac[j] = (char)(ac[j] ^ 0x35);
                break;

            case 3:
                ac[j] = (char)(ac[j] ^ 0x4d);
                break;

            default:
                ac[j] = (char)(ac[j] ^ 0x47);
                break;
            }
        }
        return (new String(ac)).intern();
    }

    private static final String prefix = decode("");

    @Override
    public String toString() {
        StringBuilder message = new StringBuilder();
        message.append(prefix);
        message.append(exchangeValue);
        return message.toString();
    }
    
}
