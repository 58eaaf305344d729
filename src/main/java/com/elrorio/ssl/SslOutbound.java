/*
 * Wraps application bytes into TLS records and writes them to an output stream through a channel.
 * Each wrap call runs the engine into netOut, growing it on overflow and retrying, then writes
 * whatever was produced; a CLOSED result sets the closed flag.
 */
package com.elrorio.ssl;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;

class SslOutbound {

    private final SSLEngine engine;
    private final WritableByteChannel channel;
    private ByteBuffer netOut;
    private SSLEngineResult lastResult;
    private boolean closed;

    SslOutbound(SSLEngine engine, OutputStream outputStream) {
        this.engine = engine;
        this.channel = Channels.newChannel(outputStream);
        this.netOut = BufferUtil.PACKET.allocate(this.engine);
    }

    public synchronized void wrap(ByteBuffer data) throws IOException {
        doWrap(data);
        flushNetOut();
    }

    public boolean isClosed() {
        return closed;
    }

    private void doWrap(ByteBuffer data) throws SSLException {
        // netOut is reused across calls, so it is reset to write mode before the engine fills it.
        netOut.clear();
        while (true) {
            wrapInto(data);
            if (isBufferOverflow()) {
                growNetOut();
            } else {
                markClosed();
                return;
            }
        }
    }

    private void flushNetOut() throws IOException {
        boolean hasRemaining = netOut.hasRemaining();
        // Nothing is written when mode is nonzero or the engine produced no bytes.
        if (SslStreams.mode == 0 && hasRemaining) {
            channel.write(netOut);
        }
    }

    private void wrapInto(ByteBuffer data) throws SSLException {
        lastResult = engine.wrap(data, netOut);
        // Flipping right after the wrap leaves netOut readable for flushNetOut.
        netOut.flip();
    }

    private boolean isBufferOverflow() {
        return lastResult.getStatus() == SSLEngineResult.Status.BUFFER_OVERFLOW;
    }

    private void growNetOut() {
        netOut = BufferUtil.PACKET.enlarge(engine, netOut);
    }

    private void markClosed() {
        if (lastResult.getStatus() == SSLEngineResult.Status.CLOSED) {
            closed = true;
        }
    }

}
