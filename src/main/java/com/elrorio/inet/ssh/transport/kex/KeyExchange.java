/*
 * Abstract base for key exchange methods. It stores a non-null algorithm name and the Transport
 * that subclasses use to send and receive messages, and it declares a client and a server entry
 * point that each run one exchange and return a KeyCreator.
 */
package com.elrorio.inet.ssh.transport.kex;

import com.elrorio.inet.ssh.transport.KeyCreator;
import com.elrorio.inet.ssh.transport.Transport;
import com.elrorio.inet.ssh.transport.keyformat.KeyFormat;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.security.KeyPair;

public abstract class KeyExchange {
    protected final Transport transport;
    protected final String algorithm;

    /**
     * Both arguments go through Preconditions.checkNotNull before they are assigned.
     */
    protected KeyExchange(String algorithm, Transport transport) {
        Preconditions.checkNotNull((Object) algorithm);
        Preconditions.checkNotNull(transport);

        this.algorithm = algorithm;
        this.transport = transport;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    /**
     * In DHKeyExchange, hostKeyFormat decodes the server's key and signature, and a false
     * checkSignature skips the signature check.
     */
    public abstract KeyCreator runClient(boolean checkSignature, KeyFormat hostKeyFormat) throws IOException;

    /**
     * In DHKeyExchange the private key of hostKeyPair signs the exchange hash, and its public key
     * is sent to the client.
     */
    public abstract KeyCreator runServer(KeyPair hostKeyPair, KeyFormat hostKeyFormat) throws IOException;

    public static int revision;
}
