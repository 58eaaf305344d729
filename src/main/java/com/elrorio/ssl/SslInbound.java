/*
 * Reads TLS records from an input stream through a channel and unwraps them into a caller's
 * buffer. netIn stays in read mode between calls and holds bytes read but not yet consumed by the
 * engine. unwrap repeats until the engine neither overflows nor underflows, growing the output or
 * reading more network data as needed, and a CLOSED result sets the closed flag.
 */
package com.elrorio.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;

class SslInbound {

    private final SSLEngine engine;
    private final ReadableByteChannel channel;
    private ByteBuffer netIn;
    private SSLEngineResult lastResult;
    private boolean closed;

    SslInbound(SSLEngine engine, InputStream inputStream) {
        this.engine = engine;
        this.channel = Channels.newChannel(inputStream);
        this.netIn = BufferUtil.PACKET.allocate(this.engine);
        // Flipping the fresh buffer gives limit zero, so the first unwrap sees no input,
        // underflows and triggers the first network read.
        this.netIn.flip();
    }

    public synchronized ByteBuffer unwrap(ByteBuffer output) throws IOException {
        while (true) {
            doUnwrap(output);
            if (isBufferOverflow()) {
                // The buffer returned here may differ from the one passed in, so callers must keep
                // the result of unwrap.
                output = prepareOutput(output);
            } else if (isBufferUnderflow()) {
                compactInput();
                readFromChannel();
            }
            if (!canProceed()) {
                markClosed();
                return output;
            }
        }
    }

    public boolean isClosed() {
        return closed;
    }

    private void doUnwrap(ByteBuffer output) throws SSLException {
        lastResult = engine.unwrap(netIn, output);
    }

    private boolean isBufferOverflow() {
        return lastResult.getStatus() == SSLEngineResult.Status.BUFFER_OVERFLOW;
    }

    private ByteBuffer prepareOutput(ByteBuffer output) {
        output.flip();
        return BufferUtil.APPLICATION.enlarge(engine, output);
    }

    private boolean isBufferUnderflow() {
        return lastResult.getStatus() == SSLEngineResult.Status.BUFFER_UNDERFLOW;
    }

    private void compactInput() {
        // A buffer full of unconsumed bytes that still underflows holds a record larger than
        // netIn, so it is enlarged; leftover partial bytes move to the front, and an empty buffer
        // is cleared, leaving write mode for readFromChannel.
        if (netIn.remaining() == netIn.capacity()) {
            netIn = BufferUtil.PACKET.enlarge(engine, netIn);
        } else if (netIn.hasRemaining()) {
            netIn.compact();
        } else {
            netIn.clear();
        }
    }

    // True when the last unwrap has to be repeated (overflow or underflow).
    private boolean canProceed() {
        return isBufferOverflow() || isBufferUnderflow();
    }

    // At the end of the stream no more data comes: the engine is told, and its next unwrap ends the loop (or it throws).
    private void readFromChannel() throws IOException {
        if (channel.read(netIn) < 0) {
            engine.closeInbound();
        }
        netIn.flip();
    }

    private void markClosed() {
        if (lastResult.getStatus() == SSLEngineResult.Status.CLOSED) {
            closed = true;
        }
    }
}
