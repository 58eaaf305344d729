package com.elrorio.inet.transfer;

import com.elrorio.inet.transfer.message.Datagram;
import com.elrorio.inet.transfer.message.Receiver;
import com.elrorio.util.StreamUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Sends and receives the datagrams of the transfer channels over one UDP socket.
 * A thread reads the socket and hands each datagram to the receiver registered for its channel;
 * datagrams of other channels, and packets that are not datagrams, are dropped.
 */
public class Dispatcher {

    /**
     * The receive buffer is large enough for any UDP payload.
     */
    private static final int MAX_PACKET = 65535;
    /**
     * The buffer sizes are requests, and the operating system may grant less.
     */
    private static final int SOCKET_BUFFER = 4 * 1024 * 1024;

    private final DatagramSocket socket;
    private final Map<Integer, Receiver> receivers = new ConcurrentHashMap<>();
    private final Logger logger = Logger.getLogger(Dispatcher.class.getName());

    public Dispatcher(DatagramSocket socket) {
        this.socket = socket;
        // The receive thread starts as soon as the dispatcher is made and runs until the socket
        // closes. It is a daemon thread.
        Thread thread = new Thread(this::receiveLoop, "dispatcher-" + socket.getLocalPort());
        thread.setDaemon(true);
        thread.start();
    }

    /** Binds a socket on a free port of the address (null: all addresses) and dispatches from it. */
    public static Dispatcher open(InetAddress address) throws SocketException {
        DatagramSocket socket = new DatagramSocket(new InetSocketAddress(address, 0));
        socket.setReceiveBufferSize(SOCKET_BUFFER);
        socket.setSendBufferSize(SOCKET_BUFFER);
        return new Dispatcher(socket);
    }

    public int getLocalPort() {
        return socket.getLocalPort();
    }

    public void register(int channelId, Receiver receiver) {
        // Replaces any receiver already registered under the same channel id.
        receivers.put(channelId, receiver);
    }

    public void unregister(int channelId) {
        receivers.remove(channelId);
    }

    /** Sends the datagram to its destination. */
    public void route(Datagram datagram) throws IOException {
        byte[] bytes = datagram.encode();
        socket.send(new DatagramPacket(bytes, bytes.length, datagram.destination));
    }

    public void close() {
        StreamUtil.closeQuietly(socket);
    }

    private void receiveLoop() {
        // A single buffer is reused for every packet. Datagram.decode copies what it keeps into
        // new arrays.
        byte[] buffer = new byte[MAX_PACKET];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
                Datagram datagram = Datagram.decode(buffer, packet.getLength());
                // The source is set before the datagram is handed on, because receivers filter on
                // it.
                datagram.sourceAddress = (InetSocketAddress) packet.getSocketAddress();
                Receiver receiver = receivers.get(datagram.channelId);
                if (receiver != null) {
                    receiver.handleDatagram(datagram);
                }
            } catch (IOException e) {
                if (!socket.isClosed() && logger.isLoggable(Level.FINER)) {
                    logger.log(Level.FINER, "Packet dropped", e);
                }
            }
        }
    }
}
