package com.elrorio.d.stream;

import com.elrorio.util.Timeout;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class BufferedPipe {

    private static final Timeout timeout       = Timeout.of(10L);
    private final        BlockingQueue<Chunk> queue;
    private volatile     boolean closed;
    private              Chunk current;
    public static        boolean enabled;
    private static final String  closedMessage = "";

    public BufferedPipe(int maximumSize) {
        queue = new LinkedBlockingQueue<>(maximumSize);
    }

    public BufferedPipe() {
        this(Integer.MAX_VALUE);
    }

    public int read(byte[] buffer, int off, int len) throws IOException {
        fillCurrent();
        if (!hasPending() && closed) {
            return -1;
        }
        return current.read(buffer, off, len);
    }

    // Keeps offering the chunk until it is queued or the pipe is closed.
    public void write(byte[] buffer, int off, int len) throws IOException {
        boolean offered = false;
        while (!closed && !offered) {
            try {
                offered = queue.offer(new Chunk(buffer, off, len, null), timeout.amount, timeout.unit);
            } catch (InterruptedException e) {
                // interruption is ignored, the offer is retried
            }
        }
        if (closed && !offered) {
            throw new IOException(closedMessage);
        }
    }

    public void close() {
        closed = true;
    }

    // Waits until a chunk with unread data is available or the pipe is closed.
    private void fillCurrent() {
        if (closed && queue.isEmpty()) {
            return;
        }
        while (!hasPending()) {
            if (closed && queue.isEmpty()) {
                return;
            }
            try {
                current = queue.poll(timeout.amount, timeout.unit);
            } catch (InterruptedException e) {
                // interruption is ignored, polling continues
            }
        }
    }

    private boolean hasPending() {
        return current != null && !current.isExhausted();
    }

    // Blocks until the queue is empty or the pipe is closed.
    private void drain() {
        while (!closed && !queue.isEmpty()) {
            timeout.pause();
        }
    }

    static void flushPending(BufferedPipe pipe) {
        pipe.drain();
    }
}
