/*
 * Turns a byte connection into a message connection: send serializes a message into memory and
 * writes it under a send lock, and receive lets the serializer read straight from an InputStream
 * view of the connection under a separate receive lock. Every other Connection method forwards to
 * the wrapped byte connection, so closing this closes it.
 */
package com.elrorio.util.net.connection;

import com.elrorio.d.stream.Serializer;
import com.elrorio.net.Endpoint;
import com.elrorio.util.Checks;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/** Sends and receives messages of type {@code M} over a {@link ByteConnection}, through a {@link Serializer}. */
public class MessageConnection<M> implements Connection {

    private final ByteConnection connection;
    private final Serializer<M> serializer;
    private final InputStream input;
    private final Object sendLock = new Object();

    public MessageConnection(ByteConnection connection, Serializer<M> serializer) {
        Checks.checkNotNull(connection);
        Checks.checkNotNull(serializer);
        this.connection = connection;
        this.serializer = serializer;
        this.input = new ConnectionInputStream(connection);
    }

    public ByteConnection getConnection() {
        return connection;
    }

    /** Writes the message whole and flushes it. */
    public void send(M message) throws IOException {
        // Serializing into memory first means a serializer failure writes nothing, and the lock is
        // held only for the write itself.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        serializer.write(message, buffer);
        byte[] bytes = buffer.toByteArray();
        // Keeps concurrent senders' bytes from interleaving; sending and receiving use different
        // locks so neither waits on the other.
        synchronized (sendLock) {
            connection.writeBytes(bytes, 0, bytes.length);
            connection.flush();
        }
    }

    /** Blocks until the next message has been read. */
    public M receive() throws IOException {
        // One reader at a time, so two receivers can't each take part of the same message.
        synchronized (input) {
            return serializer.read(input);
        }
    }

    @Override
    public long getCreatedAt() {
        return connection.getCreatedAt();
    }

    @Override
    public Endpoint getLocalAddress() {
        return connection.getLocalAddress();
    }

    @Override
    public Endpoint getRemoteAddress() {
        return connection.getRemoteAddress();
    }

    @Override
    public Map<Object, Object> getAttributes() {
        return connection.getAttributes();
    }

    @Override
    public boolean isClosed() {
        return connection.isClosed();
    }

    @Override
    public void close() {
        connection.close();
    }

    @Override
    public String toString() {
        return connection.toString();
    }

    /** The connection's incoming bytes as a stream, for the serializer. */
    private static final class ConnectionInputStream extends InputStream {

        private final ByteConnection connection;

        ConnectionInputStream(ByteConnection connection) {
            this.connection = connection;
        }

        @Override
        public int read() throws IOException {
            // The -1 that readByte returns at the end of the stream is already InputStream's end
            // marker.
            return connection.readByte();
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            // InputStream requires 0 for a zero-length request, so that case never reaches the
            // connection.
            return length == 0 ? 0 : connection.readBytes(buffer, offset, length);
        }
    }
}
