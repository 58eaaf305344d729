/*
 * Runs the client side of an SSH connection up to the key exchange: startClient swaps
 * identification lines, then SSH_MSG_KEXINIT messages, negotiates an AlgorithmSuite and passes
 * this transport to the chosen key exchange. sendMessage frames a payload as a plaintext binary
 * packet with random padding. receiveMessage unframes a packet, builds the message through the
 * class registered for its type number and drops those the dispatcher callbacks claim. The version
 * and suite fields are filled in as startClient passes those steps, so their getters return null
 * before then.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.util.Preconditions;
import com.elrorio.inet.ssh.transport.kex.KeyExchange;
import com.elrorio.inet.ssh.transport.kex.KeyExchangeException;
import com.elrorio.inet.ssh.transport.messages.SshMsgIgnore;
import com.elrorio.inet.ssh.transport.messages.SshMsgKexInit;
import com.elrorio.inet.ssh.transport.messages.SshMsgNewKeys;
import com.elrorio.inet.ssh.transport.messages.SshMsgServiceAccept;
import com.elrorio.inet.ssh.transport.messages.SshMsgServiceRequest;
import com.elrorio.inet.ssh.transport.messages.SshMsgUnimplemented;
import com.elrorio.inet.ssh.transport.messages.SshMsgUnknown;
import com.elrorio.inet.ssh.transport.messages.TransportDispatchable;
import com.elrorio.inet.ssh.transport.messages.TransportMessageDispatcher;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.util.HostKeyVerifier;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The client side of the SSH transport layer (RFC 4253) over a socket: the
 * version exchange, the binary packets as they are before SSH_MSG_NEWKEYS (no
 * cipher, no mac), a registry of message classes, and the algorithm
 * negotiation that leads into the key exchange.
 */
public class Transport implements TransportMessageDispatcher {

    private static final String CHARSET = "US-ASCII";
    /**
     * Longest identification line accepted, in bytes, counting a trailing carriage return but not
     * the newline.
     */
    private static final int MAX_LINE_LENGTH = 255;
    /**
     * Upper bound on packet_length for received packets, checked before the packet buffer is
     * allocated.
     */
    private static final int MAX_PACKET_LENGTH = 256 * 1024;
    /**
     * The 4-byte length field, padding length byte, payload and padding of a packet must add up to
     * a multiple of this.
     */
    private static final int BLOCK_SIZE = 8;
    private static final int MIN_PADDING = 4;
    /**
     * These type numbers have no registered class, so they arrive as SshMsgUnknown and are
     * recognised by number in receiveMessage and onSshMsgUnknown.
     */
    private static final int MSG_DISCONNECT = 1;
    private static final int MSG_DEBUG = 4;

    private final Socket socket;
    private final TransportConfiguration configuration;
    private final SshLogger logger;
    private final DataInputStream in;
    private final OutputStream out;
    private final SecureRandom random = new SecureRandom();
    /**
     * Maps a message type number to the class whose static readFrom builds that message; a later
     * registration for the same number replaces the earlier one.
     */
    private final Map<Integer, Class> messages = new HashMap<Integer, Class>();

    private ProtocolVersion clientVersion;
    private ProtocolVersion serverVersion;
    private AlgorithmSuite currentSuite;

    public Transport(Socket socket, TransportConfiguration configuration) throws IOException {
        Preconditions.checkNotNull(socket);
        Preconditions.checkNotNull(configuration);

        this.socket = socket;
        this.configuration = configuration;
        logger = configuration.createLogger();
        in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        out = new BufferedOutputStream(socket.getOutputStream());

        // Types not registered here or later come back as SshMsgUnknown.
        registerMessage(SshMsgIgnore.TYPE, SshMsgIgnore.class);
        registerMessage(SshMsgUnimplemented.TYPE, SshMsgUnimplemented.class);
        registerMessage(SshMsgServiceRequest.TYPE, SshMsgServiceRequest.class);
        registerMessage(SshMsgServiceAccept.TYPE, SshMsgServiceAccept.class);
        registerMessage(SshMsgKexInit.TYPE, SshMsgKexInit.class);
        registerMessage(SshMsgNewKeys.TYPE, SshMsgNewKeys.class);
    }

    /**
     * Exchanges versions and SSH_MSG_KEXINIT with the server, agrees on an
     * <code>AlgorithmSuite</code> and runs the agreed key exchange.
     */
    public KeyCreator startClient() throws IOException {
        // The identification lines come first on the stream, so they must be exchanged before any
        // packet is sent or read.
        exchangeVersions();

        AlgorithmFactory factory = configuration.getAlgorithmFactory();
        SshMsgKexInit clientInit = factory.createKexInit();
        // The client's KEXINIT is sent before the server's is read; any ignore or debug messages
        // in between are dropped by receiveMessage.
        sendMessage(clientInit);
        Message message = receiveMessage();
        // Any other message here ends negotiation with a KeyExchangeException.
        if (!(message instanceof SshMsgKexInit)) {
            throw new KeyExchangeException("expected SSH_MSG_KEXINIT, got message " + message.getType());
        }
        SshMsgKexInit serverInit = (SshMsgKexInit) message;
        // Throws if any list from key exchange to compression has no name in common.
        currentSuite = new AlgorithmSuite(clientInit, serverInit);
        logger.info("key exchange " + currentSuite.getAlgorithm(SshMsgKexInit.KEX) + ", host key "
                    + currentSuite.getAlgorithm(SshMsgKexInit.HOST_KEY));
        // When the server announced a guessed kex packet and its first key exchange or host key
        // choice lost, that packet is read raw and discarded without dispatch; a right guess
        // leaves it in the stream for the key exchange.
        if (serverInit.isFirstKexPacketFollows() && !currentSuite.isServerGuessRight()) {
            readPacket(); // the server guessed another key exchange: its first kex packet is dropped
        }

        // currentSuite is already set, so the key exchange, which receives this transport, can
        // reach the agreed suite and both KEXINIT messages through getCurrentSuite.
        KeyExchange keyExchange = factory.createKeyExchange(currentSuite.getAlgorithm(SshMsgKexInit.KEX), this);
        return keyExchange.runClient(configuration.checkServerKeySignature(),
                                     factory.createKeyFormat(currentSuite.getAlgorithm(SshMsgKexInit.HOST_KEY)));
    }

    private void exchangeVersions() throws IOException {
        clientVersion = configuration.createProtocolVersion();
        // The line is sent with CR LF and flushed before any server line is read, so it is not
        // left sitting in the buffer while this side blocks on reading.
        out.write((clientVersion + "\r\n").getBytes(CHARSET));
        out.flush();

        // the server may send other lines before its identification line
        StringBuilder banner = new StringBuilder();
        String line;
        // Lines that do not start with "SSH-" are collected as the banner, each with CR LF
        // restored; the first line that does start with it is the identification.
        while (!(line = readLine()).startsWith("SSH-")) {
            banner.append(line).append("\r\n");
        }
        serverVersion = ProtocolVersion.parse(banner.toString(), line);
        logger.info("server version " + serverVersion);
        String protocol = serverVersion.getProtocolVersion();
        // Only "2.0" and "1.99" pass; "SSH-1.5-x", for example, parses but is rejected here.
        if (!protocol.equals("2.0") && !protocol.equals("1.99")) {
            throw new TransportException("unsupported protocol version " + protocol);
        }
    }

    private String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        // End of stream gives -1, which never equals '\n', so the loop reaches the EOF check
        // instead of ending.
        while ((b = in.read()) != '\n') {
            if (b < 0) {
                throw new EOFException("connection closed during the version exchange");
            }
            // The limit is checked before each byte is added, so 255 bytes are kept and a 256th
            // byte before the newline throws.
            if (line.size() == MAX_LINE_LENGTH) {
                throw new TransportException("identification line too long");
            }
            line.write(b);
        }
        String text = line.toString(CHARSET);
        return text.endsWith("\r") ? text.substring(0, text.length() - 1) : text;
    }

    /**
     * Registers the class of a message number; the class reads a message
     * with its static <code>readFrom(InputStream)</code>.
     */
    public void registerMessage(int type, Class messageClass) {
        messages.put(type, messageClass);
    }

    /**
     * Synchronized so that one packet is written and flushed whole before another thread can start
     * its own.
     */
    public synchronized void sendMessage(Message message) throws IOException {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        message.writeTo(payload);
        byte[] bytes = payload.toByteArray();

        // packet_length, padding_length, payload and padding together are a multiple of the block size
        int padding = BLOCK_SIZE - (5 + bytes.length) % BLOCK_SIZE;
        // An 8-byte payload gives 8 - 13 % 8 = 3, under the minimum, so padding becomes 11 and 4 +
        // 1 + 8 + 11 = 24 bytes go out; a 7-byte payload gets exactly 4.
        if (padding < MIN_PADDING) {
            padding += BLOCK_SIZE;
        }
        byte[] paddingBytes = new byte[padding];
        random.nextBytes(paddingBytes);

        // packet_length counts the padding length byte, payload and padding but not its own four
        // bytes.
        SshUint32.writeIntTo(1 + bytes.length + padding, out);
        SshByte.writeIntTo(padding, out);
        out.write(bytes);
        out.write(paddingBytes);
        out.flush();
    }

    /**
     * Receives the next message, leaving out SSH_MSG_IGNORE and SSH_MSG_DEBUG.
     * A message number with no registered class comes as <code>SshMsgUnknown</code>.
     *
     * @throws TransportException if the server disconnects.
     */
    public Message receiveMessage() throws IOException {
        // Loops until a message survives dispatch; each dropped packet costs one more read.
        for (;;) {
            byte[] payload = readPacket();
            // readPacket never returns an empty payload, so the type byte is there; the mask keeps
            // numbers 128 to 255 positive.
            int type = payload[0] & 0xff;
            // The body stream starts after the type byte, so a registered readFrom sees only the
            // fields.
            Message message = createMessage(type, new ByteArrayInputStream(payload, 1, payload.length - 1));
            // Messages whose handler here returns true (SSH_MSG_IGNORE, and unknown type 4) are
            // dropped and the next packet is read.
            if (message instanceof TransportDispatchable && ((TransportDispatchable) message).accept(this)) {
                continue;
            }
            // A disconnect is unregistered and onSshMsgUnknown returns false for it, so it reaches
            // this check; offset 5 skips the type byte and the 4-byte reason code.
            if (type == MSG_DISCONNECT) {
                // uint32 reason code, string description
                throw new TransportException("disconnected by the server: "
                    + SshString.readValue(new ByteArrayInputStream(payload, 5, payload.length - 5), "UTF-8"));
            }
            return message;
        }
    }

    private byte[] readPacket() throws IOException {
        // readInt is signed, so a length field of 2^31 or more shows up negative and fails the
        // first test.
        int length = in.readInt();
        // Length 12 passes since 12 + 4 = 16 is a multiple of 8; length 13 fails.
        if (length < 0 || length > MAX_PACKET_LENGTH || (length + 4) % BLOCK_SIZE != 0) {
            throw new TransportException("bad packet length " + (length & 0xffffffffL));
        }
        byte[] packet = new byte[length];
        in.readFully(packet);
        int padding = packet[0] & 0xff;
        // Padding must be at least 4 and leave room for the padding length byte plus one payload
        // byte, so the returned payload has at least one byte.
        if (padding < MIN_PADDING || padding > length - 2) {
            throw new TransportException("bad padding length " + padding);
        }
        // Copies just the payload, dropping the padding length byte in front and the padding
        // behind.
        return Arrays.copyOfRange(packet, 1, length - padding);
    }

    private Message createMessage(int type, InputStream body) throws IOException {
        Class messageClass = messages.get(type);
        if (messageClass == null) {
            return new SshMsgUnknown(type, body.readAllBytes());
        }
        try {
            // readFrom is looked up by reflection on each call; an IOException it throws is
            // rethrown unchanged, and any other failure is wrapped in a TransportException.
            return (Message) messageClass.getMethod("readFrom", InputStream.class).invoke(null, body);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof IOException) {
                throw (IOException) e.getCause();
            }
            throw new TransportException(e);
        } catch (ReflectiveOperationException e) {
            throw new TransportException(e);
        }
    }

    public boolean onSshMsgIgnore(SshMsgIgnore message) {
        return true;
    }

    /**
     * Of unregistered types only SSH_MSG_DEBUG is claimed and dropped; every other unknown message
     * is returned to the caller, except a disconnect, which becomes an exception.
     */
    public boolean onSshMsgUnknown(SshMsgUnknown message) {
        return message.getType() == MSG_DEBUG;
    }

    public HostKeyVerifier getHostKeyVerifier() {
        return configuration.getHostKeyVerifier();
    }

    public Socket getSocket() {
        return socket;
    }

    public AlgorithmSuite getCurrentSuite() {
        return currentSuite;
    }

    public ProtocolVersion getClientVersion() {
        return clientVersion;
    }

    public ProtocolVersion getServerVersion() {
        return serverVersion;
    }
}
