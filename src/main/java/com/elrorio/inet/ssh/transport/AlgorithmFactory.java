package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.transport.kex.DHKeyExchange;
import com.elrorio.inet.ssh.transport.kex.KeyExchange;
import com.elrorio.inet.ssh.transport.kex.KeyExchangeException;
import com.elrorio.inet.ssh.transport.keyformat.DSSKeyFormat;
import com.elrorio.inet.ssh.transport.keyformat.KeyFormat;
import com.elrorio.inet.ssh.transport.keyformat.KeyFormatException;
import com.elrorio.inet.ssh.transport.messages.SshMsgKexInit;

import java.security.SecureRandom;

/**
 * The algorithms a transport offers, most preferred first, and the objects
 * that carry out the agreed ones.
 */
public class AlgorithmFactory {

    /**
     * These names are matched exactly by createKeyExchange and createKeyFormat, so they must be
     * changed together.
     */
    private static final String DH_GROUP1_SHA1 = "diffie-hellman-group1-sha1";
    private static final String SSH_DSS = "ssh-dss";

    private final SecureRandom random = new SecureRandom();
    private final String[] keyExchanges;
    private final String[] hostKeyFormats;
    private final String[] ciphers;
    private final String[] macs;
    private final String[] compressions;

    /**
     * The arrays are kept as given, not copied. Their order is the preference order, most wanted
     * first.
     */
    private AlgorithmFactory(String[] keyExchanges, String[] hostKeyFormats, String[] ciphers,
                             String[] macs, String[] compressions) {
        this.keyExchanges = keyExchanges;
        this.hostKeyFormats = hostKeyFormats;
        this.ciphers = ciphers;
        this.macs = macs;
        this.compressions = compressions;
    }

    /**
     * The key exchange and host key format of this package. The cipher and
     * mac are named for the negotiation only: the packet protection that
     * follows SSH_MSG_NEWKEYS is not part of this transport.
     */
    public static AlgorithmFactory defaultFactory() {
        return new AlgorithmFactory(new String[] { DH_GROUP1_SHA1 }, new String[] { SSH_DSS },
                                    new String[] { "aes128-ctr" }, new String[] { "hmac-sha1" },
                                    new String[] { "none" });
    }

    /** An SSH_MSG_KEXINIT that offers these algorithms, with a random cookie. */
    public SshMsgKexInit createKexInit() {
        // Each call draws a fresh random cookie, so no two KEXINIT messages match.
        byte[] cookie = new byte[SshMsgKexInit.COOKIE_LENGTH];
        random.nextBytes(cookie);
        // The list order follows the SshMsgKexInit indexes. Cipher, mac and compression are
        // offered for both directions, and the language lists are empty. No guessed kex packet
        // follows.
        String[] none = new String[0];
        return new SshMsgKexInit(cookie, new String[][] { keyExchanges, hostKeyFormats, ciphers, ciphers,
                                                          macs, macs, compressions, compressions, none, none },
                                 false);
    }

    /**
     * This throws for any name not offered here. Since the suite always picks from the client's
     * lists, an agreed name is always one of these.
     */
    public KeyExchange createKeyExchange(String algorithm, Transport transport) throws KeyExchangeException {
        if (DH_GROUP1_SHA1.equals(algorithm)) {
            return new DHKeyExchange(transport);
        }
        throw new KeyExchangeException("unsupported key exchange: " + algorithm);
    }

    public KeyFormat createKeyFormat(String algorithm) throws KeyFormatException {
        if (SSH_DSS.equals(algorithm)) {
            return new DSSKeyFormat();
        }
        throw new KeyFormatException("unsupported host key format: " + algorithm);
    }
}
