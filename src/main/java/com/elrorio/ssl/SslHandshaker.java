/*
 * Drives SSLEngine handshakes over the paired SslInbound and SslOutbound, which read and write the
 * network. Callers use handshakeIfPending after each data transfer to finish any pending
 * handshake, and startHandshake to keep emitting outbound records once a side has closed. Both are
 * synchronized and share handshakeBuffer, which exists only during one call and is null otherwise.
 */
package com.elrorio.ssl;

import java.io.IOException;
import java.nio.ByteBuffer;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;

class SslHandshaker {

    private final SSLEngine engine;
    private final SslInbound inbound;
    private final SslOutbound outbound;
    private ByteBuffer handshakeBuffer;

    SslHandshaker(SSLEngine engine, SslInbound inbound, SslOutbound outbound) {
        this.engine = engine;
        this.inbound = inbound;
        this.outbound = outbound;
    }

    public synchronized void handshakeIfPending() throws IOException {
        if (SslStreams.mode == 0) {
            if (!isHandshaking()) {
                return;
            }
        }
        doHandshake();
    }

    // Keeps wrapping until the engine reports its outbound side as done.
    public synchronized void startHandshake() throws IOException {
        handshakeBuffer = BufferUtil.APPLICATION.allocate(engine);
        do {
            wrapAndSend();
        } while (!engine.isOutboundDone());
        handshakeBuffer = null;
    }

    private boolean isHandshaking() {
        SSLEngineResult.HandshakeStatus status = engine.getHandshakeStatus();
        SSLEngineResult.HandshakeStatus idleStatus = SSLEngineResult.HandshakeStatus.NOT_HANDSHAKING;
        // While mode is zero, both NOT_HANDSHAKING and FINISHED count as idle; otherwise only
        // NOT_HANDSHAKING does.
        if (SslStreams.mode == 0) {
            if (status == idleStatus) {
                return false;
            }
            idleStatus = SSLEngineResult.HandshakeStatus.FINISHED;
        }
        return status != idleStatus;
    }

    private void doHandshake() throws IOException {
        handshakeBuffer = BufferUtil.APPLICATION.allocate(engine);
        // Each pass acts on the engine's current status: delegated tasks run and are followed by a
        // wrap, NEED_WRAP sends, NEED_UNWRAP reads from the network, and any other status only
        // rechecks the loop condition.
        do {
            if (needsDelegatedTask()) {
                runDelegatedTasks();
                wrapAndSend();
            } else if (needsWrap()) {
                wrapAndSend();
            } else if (needsUnwrap()) {
                readInbound();
            }
        } while (isHandshaking());
        handshakeBuffer = null;
    }

    private boolean needsDelegatedTask() {
        return engine.getHandshakeStatus() == SSLEngineResult.HandshakeStatus.NEED_TASK;
    }

    private void runDelegatedTasks() {
        Runnable task;
        while ((task = engine.getDelegatedTask()) != null) {
            task.run();
            // A nonzero mode runs at most one delegated task per call.
            if (SslStreams.mode != 0) {
                break;
            }
        }
    }

    private boolean needsWrap() {
        return engine.getHandshakeStatus() == SSLEngineResult.HandshakeStatus.NEED_WRAP;
    }

    private void wrapAndSend() throws IOException {
        // Clear then flip leaves position and limit both at zero, so the engine wraps no
        // application bytes and emits only handshake or closing records.
        handshakeBuffer.clear();
        handshakeBuffer.flip();
        outbound.wrap(handshakeBuffer);
    }

    private boolean needsUnwrap() {
        return engine.getHandshakeStatus() == SSLEngineResult.HandshakeStatus.NEED_UNWRAP;
    }

    private void readInbound() throws IOException {
        handshakeBuffer.clear();
        // unwrap may return a larger buffer, so the field is replaced with the result.
        handshakeBuffer = inbound.unwrap(handshakeBuffer);
    }


}
