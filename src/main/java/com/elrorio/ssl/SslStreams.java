/*
 * Exposes an SSLEngine as a pair of blocking streams over a plain input and output stream. Writes
 * go through wrapAndFlush to SslOutbound and reads through unwrap from SslInbound. After each
 * transfer the shared SslHandshaker advances any pending handshake or, once a side reports CLOSED,
 * keeps sending outbound records. The static mode field is read across the package and alters
 * several of these paths when nonzero.
 */
package com.elrorio.ssl;

import com.elrorio.inet.tunnel.core.config.ConfigFlags;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLException;

public class SslStreams {

    public static int mode;
    private final SSLEngine engine;
    private final SslInbound inbound;
    private final SslOutbound outbound;
    private final SslHandshaker handshaker;
    private final InputStream inputStream;
    private final OutputStream outputStream;

    public SslStreams(SSLEngine engine, InputStream inputStream, OutputStream outputStream) {
        Checks.notNull(engine);
        this.engine = engine;
        this.inbound = new SslInbound(engine, inputStream);
        this.outbound = new SslOutbound(engine, outputStream);
        this.handshaker = new SslHandshaker(engine, inbound, outbound);
        this.inputStream = new SslInputStream();
        this.outputStream = new SslOutputStream();
        if (mode != 0) {
            ConfigFlags.counter++;
        }
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    private void wrapAndFlush(ByteBuffer source) throws IOException {
        // The engine may consume only part of source per wrap, so the loop runs until every byte
        // is taken or the outbound side closes.
        while (!outbound.isClosed() && source.hasRemaining()) {
            outbound.wrap(source);
            runHandshakeIf(outbound.isClosed());
            advanceHandshake();
            if (mode != 0) {
                break;
            }
        }
    }

    // Fills the buffer (in write mode) from the network while it is empty, then flips it for reading.
    private ByteBuffer unwrap(ByteBuffer bb) throws IOException {
        while (!inbound.isClosed()) {
            if ((mode != 0) || (mode != 0)) return bb;
            // The buffer stays in write mode between reads; position zero means nothing is
            // buffered, so the network is read, and the loop repeats while handshake records yield
            // no application data.
            if (bb.position() == 0) {
                bb = inbound.unwrap(bb);
                runHandshakeIf(inbound.isClosed());
                advanceHandshake();

            } else break;
            if (mode != 0) break;
        }
        // After a close with no data the flipped buffer has nothing remaining, which read reports
        // as end of stream.
        bb.flip();
        return bb;
    }

    private void runHandshakeIf(boolean closed) throws IOException {
        if (closed) {
            handshaker.startHandshake();
        }
    }

    private void advanceHandshake() throws IOException {
        handshaker.handshakeIfPending();
    }

    private void closeInbound() throws SSLException {
        engine.closeInbound();
    }

    private void closeOutbound() {
        engine.closeOutbound();
    }

    private class SslOutputStream extends OutputStream {

        public void close() throws IOException {
            closeOutbound();
            // If the engine has not yet reported CLOSED, wrapping an empty buffer emits the
            // closing record.
            if (!outbound.isClosed()) {
                outbound.wrap(ByteBuffer.allocate(0));
            }
        }

        public void write(int value) throws IOException {
            byte data[] = new byte[1];
            // Only the low eight bits of value are written, as the OutputStream contract requires.
            data[0] = (byte) value;
            write(data);
        }

        public void write(byte data[]) throws IOException {
            write(data, 0, data.length);
        }

        public void write(byte data[], int offset, int length) throws IOException {
            wrapAndFlush(ByteBuffer.wrap(data, offset, length));
        }
    }

    private class SslInputStream extends InputStream {

        private ByteBuffer buffer = BufferUtil.APPLICATION.allocate(engine);

        public void close() throws IOException {
            closeInbound();
        }

        public int read() throws IOException {
            byte data[] = new byte[1];
            int count = read(data, 0, 1);
            if (count == -1) {
                return -1;
            }
            // Masking turns the signed byte into 0 to 255 so it cannot be confused with -1.
            return data[0] & 255;
        }

        public int read(byte data[]) throws IOException {
            return read(data, 0, data.length);
        }

        public int read(byte data[], int offset, int length) throws IOException {
            if (length == 0) {
                return 0;
            }
            buffer = unwrap(buffer);
            try {
                if (!buffer.hasRemaining()) {
                    return -1;
                }
                // Example: with ten bytes buffered and length four, four are copied; the compact
                // in finally then moves the other six to the front, leaving position six so the
                // next read skips the network.
                int count = Math.min(length, buffer.remaining());
                buffer.get(data, offset, count);
                return count;
            } finally {
                buffer.compact();
            }
        }
    }

}
