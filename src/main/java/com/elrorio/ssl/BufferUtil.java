package com.elrorio.ssl;

import java.nio.ByteBuffer;

import javax.net.ssl.SSLEngine;

/** Buffers sized for an {@link SSLEngine}'s application data or its network packets. */
enum BufferUtil {

    APPLICATION {
        int size(SSLEngine engine) {
            // Read from the current session on each call, because the session's sizes can grow
            // after the handshake.
            return engine.getSession().getApplicationBufferSize();
        }
    },

    PACKET {
        int size(SSLEngine engine) {
            return engine.getSession().getPacketBufferSize();
        }
    };

    abstract int size(SSLEngine engine);

    /** An empty buffer, in write mode, of the engine's size. */
    ByteBuffer allocate(SSLEngine engine) {
        return ByteBuffer.allocate(size(engine));
    }

    /**
     * A buffer, in write mode, that holds the remaining bytes of {@code buffer}
     * (in read mode) followed by room for the engine's size.
     */
    ByteBuffer enlarge(SSLEngine engine, ByteBuffer buffer) {
        ByteBuffer larger = ByteBuffer.allocate(buffer.remaining() + size(engine));
        // Moves the old buffer's position to its limit. With 10 bytes left and a size of 100, the
        // result has capacity 110 and position 10, so flip it before reading.
        larger.put(buffer);
        return larger;
    }
}
