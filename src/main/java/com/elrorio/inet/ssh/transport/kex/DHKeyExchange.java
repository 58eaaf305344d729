/*
 * Runs one Diffie-Hellman key exchange over a Transport, as client (runClient) or server
 * (runServer), and returns a KeyCreator built from the shared secret, the exchange hash and the
 * digest. Each side makes a fresh key pair on the fixed static group and sends its public value in
 * message 30 or 31. It checks the peer's value, raises that value to its own private exponent
 * modulo the prime, then hashes the version strings, both KEXINIT messages, the host key, both
 * public values and the secret. The client checks the host key through the transport's verifier
 * and can check the signature, while the server signs the hash. The instance fields hold one
 * exchange's state, and both run methods are synchronized so one exchange uses them at a time.
 */
package com.elrorio.inet.ssh.transport.kex;

import com.elrorio.inet.ssh.transport.AlgorithmSuite;
import com.elrorio.inet.ssh.transport.InvalidHostKeyException;
import com.elrorio.inet.ssh.transport.KeyCreator;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.transport.Transport;
import com.elrorio.inet.ssh.transport.TransportException;
import com.elrorio.inet.ssh.transport.kex.messages.SshMsgKexDhInit;
import com.elrorio.inet.ssh.transport.kex.messages.SshMsgKexDhReply;
import com.elrorio.inet.ssh.transport.keyformat.KeyFormat;
import com.elrorio.inet.ssh.transport.messages.SshMsgKexInit;
import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.util.HostKeyVerifier;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.util.Properties;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

public class DHKeyExchange extends KeyExchange {
    public static final String ALGORITHM;
    private static final String keyPairAlgorithm;
    private static final String digestAlgorithm;

    /**
     * Held already in mpint encoding, so computeExchangeHash appends it raw and KeyCreator
     * receives that same encoded form.
     */
    protected byte[] sharedSecret;
    protected byte[] exchangeHash;

    private static final BigInteger generator;
    private static final BigInteger prime;

    private static final DHParameterSpec dhParamSpec;

    private KeyPair keyPair;
    /**
     * In both roles publicValue holds the client's value e and fValue holds the server's value f,
     * which lets computeExchangeHash write them in the same order on both sides.
     */
    private BigInteger publicValue;
    private BigInteger fValue;
    /**
     * Encoded server host key blob: taken from the reply on the client, formatted from the host
     * key pair on the server.
     */
    private byte[] hostKey;

    /**
     * One digest instance serves the exchange hash and is then handed to KeyCreator, so
     * computeExchangeHash resets it before use.
     */
    private final MessageDigest digest;

    /**
     * A failure to obtain the digest is wrapped as KeyExchangeException; registering 30 and 31
     * lets receiveMessage return the DH init and reply types.
     */
    public DHKeyExchange(Transport transport) throws KeyExchangeException {
        super(ALGORITHM, transport);

        hostKey = null;
        publicValue = null;
        fValue = null;
        keyPair = null;
        sharedSecret = null;
        exchangeHash = null;

        try {
            digest = MessageDigest.getInstance(digestAlgorithm);
        } catch (Exception e) {
            throw new KeyExchangeException(e);
        }

        registerMessages();
    }

    private void registerMessages() {
        transport.registerMessage(30, SshMsgKexDhInit.class);
        transport.registerMessage(31, SshMsgKexDhReply.class);
    }

    @Override
    public synchronized KeyCreator runClient(boolean checkSignature, KeyFormat hostKeyFormat) throws IOException {
        generateKeyPair();
        publicValue = ((DHPublicKey) keyPair.getPublic()).getY();

        SshMsgKexDhInit msgInit = new SshMsgKexDhInit(publicValue);
        transport.sendMessage(msgInit);

        // The very next message must be the DH reply; any other type ends the exchange in
        // requireReply.
        Message msgReply = transport.receiveMessage();
        requireReply(msgReply);

        SshMsgKexDhReply msgDhReply = (SshMsgKexDhReply) msgReply;
        fValue = msgDhReply.getF();
        computeSharedSecret(fValue);
        hostKey = msgDhReply.getServerHostKey();
        verifyHostKey();

        // Must run only after hostKey, publicValue, fValue and sharedSecret are all set, since
        // every one of them is part of the hash input.
        computeExchangeHash();

        // When checkSignature is false the reply's signature is never examined.
        if (checkSignature) {
            byte[] blob = hostKeyFormat.getSignatureFrom(msgDhReply.getSignature());
            PublicKey verificationKey = hostKeyFormat.getKeyFrom(hostKey);
            hostKeyFormat.verifySignature(blob, exchangeHash, verificationKey);
        }

        return new KeyCreator(sharedSecret, exchangeHash, digest);
    }

    private void verifyHostKey() throws TransportException {
        HostKeyVerifier verifier = transport.getHostKeyVerifier();
        InetAddress address = transport.getSocket().getInetAddress();
        try {
            // Any exception from the verifier, a rejection included, becomes
            // InvalidHostKeyException with the message strings[1], and the original cause is
            // dropped.
            verifier.verify(address, hostKey);
        } catch (Exception e) {
            throw new InvalidHostKeyException(strings[1]);
        }
    }

    @Override
    public synchronized KeyCreator runServer(KeyPair hostKeyPair, KeyFormat hostKeyFormat) throws IOException {
        generateKeyPair();
        fValue = ((DHPublicKey) keyPair.getPublic()).getY();

        Message msgRequest = transport.receiveMessage();
        requireInit(msgRequest);
        SshMsgKexDhInit msgInit = (SshMsgKexDhInit) msgRequest;
        publicValue = msgInit.getE();
        computeSharedSecret(publicValue);

        // Set before computeExchangeHash because the server's hash input includes the same host
        // key blob it sends in the reply.
        hostKey = hostKeyFormat.format(hostKeyPair.getPublic());

        computeExchangeHash();
        byte[] blob = hostKeyFormat.sign(exchangeHash, hostKeyPair.getPrivate());

        SshMsgKexDhReply msgReply = new SshMsgKexDhReply(hostKey, fValue, blob);
        transport.sendMessage(msgReply);

        return new KeyCreator(sharedSecret, exchangeHash, digest);
    }

    /**
     * A non-blank value of the system property named by strings[0] selects a named provider; an
     * unset or blank value falls back to the default provider lookup.
     */
    private void generateKeyPair() throws KeyExchangeException {
        try {
            KeyPairGenerator keyGen = null;

            Properties props = System.getProperties();
            final String provider = props.getProperty(strings[0]);

            if (provider != null) {
                String providerName = provider.trim();
                if (providerName.length() == 0) {
                    keyGen = KeyPairGenerator.getInstance(keyPairAlgorithm);
                } else {
                    keyGen = KeyPairGenerator.getInstance(keyPairAlgorithm, provider);
                }
            } else {
                keyGen = KeyPairGenerator.getInstance(keyPairAlgorithm);
            }

            keyGen.initialize(dhParamSpec);

            // regenerate until the public value lies strictly between 1 and the prime
            BigInteger y;
            do {
                keyPair = keyGen.genKeyPair();
                y = ((DHPublicKey) keyPair.getPublic()).getY();
            } while (y.compareTo(BigInteger.ONE) <= 0 || y.compareTo(prime) >= 0);
        } catch (Exception e) {
            throw new KeyExchangeException(e);
        }
    }

    private void requireReply(Message msg) throws KeyExchangeException {
        if (!(msg instanceof SshMsgKexDhReply)) {
            // The error text is strings[3] followed by the numeric type of the message actually
            // received.
            throw new KeyExchangeException(strings[3] + msg.getType());
        }
    }

    private void requireInit(Message msg) throws KeyExchangeException {
        if (!(msg instanceof SshMsgKexDhInit)) {
            throw new KeyExchangeException(strings[3] + msg.getType());
        }
    }

    /**
     * Accepts only peer values from 2 to p-2. A value of 1 gives a secret of 1, and p-1 gives only
     * 1 or p-1, so both are rejected before computing other^x mod p with this side's private
     * exponent.
     */
    private void computeSharedSecret(BigInteger otherValue) throws KeyExchangeException {
        if (otherValue.compareTo(BigInteger.ONE) <= 0
                || otherValue.compareTo(prime.subtract(BigInteger.ONE)) >= 0) {
            throw new KeyExchangeException("Invalid DH public value");
        }

        java.math.BigInteger ssecret = otherValue.modPow(
                ((DHPrivateKey) keyPair.getPrivate()).getX(), prime);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // The secret is stored mpint-encoded, the form the exchange hash and key derivation
            // take.
            SshMpint.writeBigIntegerTo(ssecret, bos);
            sharedSecret = bos.toByteArray();
        } catch (IOException e) {
            throw new KeyExchangeException(e);
        }
    }

    /**
     * The input is built in a fixed order: client version, server version, client KEXINIT, server
     * KEXINIT, host key as strings, then e, f and the secret as mpints. Both peers must build
     * identical bytes, or the signature check on the client fails.
     */
    private void computeExchangeHash() throws KeyExchangeException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        AlgorithmSuite currentSuite = transport.getCurrentSuite();

        try {
            // strings[2] is the charset name used to turn each version into bytes.
            SshString.writeValue(transport.getClientVersion().toString().getBytes(strings[2]), bos);
            SshString.writeValue(transport.getServerVersion().toString().getBytes(strings[2]), bos);
            SshString.writeValue(serializeInit(currentSuite.getClientInitMsg()), bos);
            SshString.writeValue(serializeInit(currentSuite.getServerInitMsg()), bos);
            SshString.writeValue(hostKey, bos);

            SshMpint.writeBigIntegerTo(publicValue, bos);
            SshMpint.writeBigIntegerTo(fValue, bos);
            bos.write(sharedSecret);

            digest.reset();
            exchangeHash = digest.digest(bos.toByteArray());
        } catch (IOException e) {
            throw new KeyExchangeException(e);
        }
    }

    /**
     * Re-encodes a KEXINIT through writeTo; the hash only matches the peer's if these bytes equal
     * those exchanged on the wire.
     */
    private byte[] serializeInit(SshMsgKexInit msg) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        msg.writeTo(bos);
        return bos.toByteArray();
    }

    /**
     * Indexed by the rest of the class: [0] provider property name, [1] host key error, [2]
     * charset, [3] unexpected-message prefix, [4] prime in hex.
     */
    private static final String[] strings = new String[] {
        "",
        "",
        "",
        "",
        ""
    };

    static {
        keyPairAlgorithm = "";
        digestAlgorithm = "";
        ALGORITHM = "";

        // Generator 2 and the prime parsed from strings[4] as base 16 form the one parameter spec
        // used for every key pair generated here.
        generator = BigInteger.valueOf(2);
        prime     = new BigInteger(strings[4], 16);

        dhParamSpec = new DHParameterSpec(prime, generator);
    }
}
