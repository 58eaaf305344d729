package com.elrorio.inet.transfer;

import com.elrorio.inet.transfer.message.BlockData;
import com.elrorio.inet.transfer.message.DataMessage;
import com.elrorio.inet.transfer.message.DataRequest;
import com.elrorio.inet.transfer.message.Datagram;
import com.elrorio.inet.transfer.message.DrainNotice;
import com.elrorio.inet.transfer.message.EndNotice;
import com.elrorio.inet.transfer.message.ErrorNotice;
import com.elrorio.inet.transfer.message.KeepAlive;
import com.elrorio.inet.transfer.message.MessageHandler;
import com.elrorio.inet.transfer.message.Ping;
import com.elrorio.inet.transfer.message.RangeRequest;
import com.elrorio.inet.transfer.message.Receiver;
import com.elrorio.util.Clock;
import com.elrorio.util.Rate;
import com.elrorio.util.Timeout;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

/**
 * Sending side of a block-based transfer channel, the peer of {@link BlockSession}.
 * It waits for the receiver's first datagram, then reads its input in blocks and sends each block in
 * pieces, paced to a rate, keeping a window of blocks that the receiver has not confirmed. After a block
 * it asks what the receiver holds ({@link DataRequest}): a {@link RangeRequest} confirms the block, a
 * {@link BlockData} lists the parts held, and the missing parts are sent again. Without congestion control the
 * pieces go at the rate given; with it the pace starts unbounded, halves after each loss, never below the
 * rate given, and doubles again with each block that came through whole.
 * At the end of the input it repeats a {@link DrainNotice} until the receiver's {@link EndNotice}.
 */
public class BlockSender implements Transferable, Receiver, MessageHandler {

    /**
     * Input is read in blocks of this size, and only the last block may be shorter.
     */
    public static final int BLOCK_SIZE = 64 * 1024;
    /**
     * A full block of 65536 bytes goes out in 47 pieces, the last one of 1136 bytes.
     */
    public static final int PIECE_SIZE = 1400;
    /**
     * The most blocks that may be sent but not yet confirmed. The reader's queue holds as many
     * again, which limits how far reading runs ahead.
     */
    public static final int WINDOW = 32;
    /**
     * How long a block's request may go unanswered before it is sent again. Drain notices repeat
     * at the same interval.
     */
    private static final long RETRY_MILLIS = 50L;
    /**
     * Bits per second. With congestion control the pace starts here and never goes above it.
     */
    private static final long MAX_RATE = 10_000_000_000L;
    /**
     * Compared by identity, so only this array marks the end of input.
     */
    private static final byte[] END_OF_INPUT = new byte[0];

    private final int channelId;
    private final InputStream input;
    private volatile InetSocketAddress remoteAddress;
    private final Dispatcher dispatcher;
    private final Timeout timeout;
    private final long minRate;
    private final boolean congestionControl;

    private final BlockingQueue<Datagram> inbox = new LinkedBlockingQueue<>();
    private final TreeMap<Integer, byte[]> unconfirmed = new TreeMap<>();
    /**
     * When each unconfirmed block was last asked about. request() always adds an entry right after
     * the block is added to unconfirmed.
     */
    private final Map<Integer, Long> requestTimes = new HashMap<>();
    private volatile long lastActivityTime;
    private volatile boolean stopped;
    private volatile IOException readError;
    /**
     * These fields are set only by the handlers. The handlers run on the thread of transfer(),
     * through handleNext and handlePending, so the fields need no volatile.
     */
    private IOException peerError;
    private boolean connected;
    private boolean ended;
    private long rate;
    private long nextSendTime;
    private long confirmed;
    private int pings;
    private ProgressListener listener;

    /**
     * @param channelId         the channel, the same on both sides
     * @param input             the data to send; it is read to its end, not closed
     * @param remoteAddress     the receiver's address; its port follows the receiver's datagrams
     * @param dispatcher        sends and receives the datagrams
     * @param timeout           how long the receiver may stay silent
     * @param rate              the pace, or with congestion control the lowest pace
     * @param congestionControl whether the pace follows the losses
     */
    public BlockSender(int channelId, InputStream input, InetSocketAddress remoteAddress, Dispatcher dispatcher,
                       Timeout timeout, Rate rate, boolean congestionControl) {
        this.channelId = channelId;
        this.input = input;
        this.remoteAddress = remoteAddress;
        this.dispatcher = dispatcher;
        this.timeout = timeout;
        this.minRate = rate.getBitsPerSecond();
        this.rate = congestionControl ? MAX_RATE : minRate;
        this.congestionControl = congestionControl;
    }

    public int getChannelId() {
        return channelId;
    }

    /** Stops the transfer, which then fails. Safe to call from any thread. */
    public void stop() {
        stopped = true;
    }

    public void transfer(ProgressListener listener) throws IOException {
        this.listener = listener;
        dispatcher.register(channelId, this);
        Thread reader = null;
        try {
            // The silence clock starts here, so a receiver that never answers makes the transfer
            // fail after the timeout.
            lastActivityTime = Clock.deadline(timeout.toMillis());
            // Nothing is sent until the receiver's KeepAlive arrives. Any datagram that arrives
            // before it also updates the reply port.
            while (!connected) {
                handleNext();
            }
            BlockingQueue<byte[]> blocks = new ArrayBlockingQueue<>(WINDOW);
            reader = startReader(blocks);
            sendBlocks(blocks);
            drain();
        } catch (IOException | RuntimeException e) {
            // The receiver is told before the exception goes on. send() swallows its own errors,
            // so this cannot hide e.
            send(new ErrorNotice(channelId));
            throw e;
        } finally {
            // Datagrams for this channel are dropped from now on. The reader may be blocked on a
            // full queue, so it is interrupted.
            dispatcher.unregister(channelId);
            if (reader != null) {
                reader.interrupt();
            }
        }
    }

    /**
     * Runs on the dispatcher thread. Only datagrams from the receiver's host pass, and the port
     * follows the latest one. Handling waits in the inbox for the transfer thread, so the handlers
     * need no locking.
     */
    public void handleDatagram(Datagram datagram) {
        if (!remoteAddress.getAddress().equals(datagram.sourceAddress.getAddress())) return;
        remoteAddress = datagram.sourceAddress;
        lastActivityTime = Clock.deadline(timeout.toMillis());
        inbox.add(datagram);
    }

    public void handleKeepAlive(KeepAlive keepAlive) {
        connected = true;
    }

    /**
     * A block that is already confirmed is ignored, so a repeated confirmation does not add to the
     * count or raise the pace twice.
     */
    public void handleRangeRequest(RangeRequest rangeRequest) {
        byte[] block = unconfirmed.remove(rangeRequest.blockId);
        if (block == null) return;
        requestTimes.remove(rangeRequest.blockId);
        confirmed += block.length;
        if (congestionControl) {
            rate = Math.min(rate * 2, MAX_RATE);
        }
        listener.progress(this, confirmed);
    }

    /**
     * Only the gaps between the held ranges are sent again, which relies on the ranges being
     * sorted. Example: a block of 10000 bytes with ranges [0,2800, 5600,8400] gets 2800..5600 and
     * 8400..10000 again.
     */
    public void handleBlockData(BlockData blockData) {
        byte[] block = unconfirmed.get(blockData.blockId);
        if (block == null) return;
        int start = 0;
        for (int i = 0; i < blockData.ranges.length; i += 2) {
            sendPieces(blockData.blockId, block, start, blockData.ranges[i]);
            start = blockData.ranges[i + 1];
        }
        sendPieces(blockData.blockId, block, start, block.length);
        request(blockData.blockId, block);
        if (congestionControl) {
            // Each loss halves the pace. From 10 Gbit/s, three losses leave 1.25 Gbit/s, and the
            // pace never drops below minRate.
            rate = Math.max(rate / 2, minRate);
        }
    }

    public void handleEndNotice(EndNotice endNotice) {
        ended = true;
    }

    public void handleErrorNotice(ErrorNotice errorNotice) {
        peerError = new IOException("The receiver gave up the transfer");
    }

    private void sendBlocks(BlockingQueue<byte[]> blocks) throws IOException {
        int nextBlockId = 0;
        boolean endOfInput = false;
        // Runs until the end of input has been seen and every block is confirmed.
        while (!endOfInput || !unconfirmed.isEmpty()) {
            while (!endOfInput && unconfirmed.size() < WINDOW) {
                // This poll does not block, so the retries below keep running while the reader is
                // slow.
                byte[] block = blocks.poll();
                if (block == null) break;
                if (block == END_OF_INPUT) {
                    endOfInput = true;
                    // The read error is thrown as soon as its marker comes up, even while blocks
                    // are still unconfirmed.
                    if (readError != null) throw readError;
                    break;
                }
                int blockId = nextBlockId++;
                unconfirmed.put(blockId, block);
                sendPieces(blockId, block, 0, block.length);
                request(blockId, block);
                // Confirmations that came in during the burst free window slots before the next
                // block is taken.
                handlePending();
            }
            long now = Clock.currentTime();
            // The handlers run only in handleNext and handlePending, never inside this loop, so
            // unconfirmed does not change while it is iterated.
            for (Map.Entry<Integer, byte[]> entry : unconfirmed.entrySet()) {
                if (now - requestTimes.get(entry.getKey()) >= RETRY_MILLIS) {
                    request(entry.getKey(), entry.getValue());
                }
            }
            handleNext();
        }
    }

    private void drain() throws IOException {
        // Starting at 0 sends the first notice at once.
        long lastNotice = 0L;
        while (!ended) {
            if (Clock.currentTime() - lastNotice >= RETRY_MILLIS) {
                send(new DrainNotice(channelId));
                lastNotice = Clock.currentTime();
            }
            handleNext();
        }
    }

    // Waits briefly for the next datagram and handles it; fails on a stop, an error notice or a silent receiver.
    private void handleNext() throws IOException {
        Datagram datagram;
        try {
            datagram = inbox.poll(5L, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            throw new InterruptedIOException();
        }
        if (datagram != null) {
            datagram.accept(this);
        }
        if (peerError != null) throw peerError;
        if (stopped) throw new InterruptedIOException("Transfer stopped");
        // lastActivityTime holds the last activity plus the timeout, so this is the time since the
        // last activity. Example: with a timeout of 20000 ms and the deadline 12000 ms ahead,
        // silence is 8000 ms.
        long silence = timeout.toMillis() - (lastActivityTime - Clock.currentTime());
        if (silence >= timeout.toMillis()) throw new InterruptedIOException("No answer from the receiver");
        // Pings go out at each further quarter of the timeout: at 5000, 10000 and 15000 ms of a
        // 20000 ms timeout. The transfer fails at 20000 ms.
        if (connected && silence >= (pings + 1) * timeout.toMillis() / 4) {
            send(new Ping(channelId, ++pings));
        } else if (silence < timeout.toMillis() / 4) {
            pings = 0;
        }
    }

    private void handlePending() {
        Datagram datagram;
        while ((datagram = inbox.poll()) != null) {
            datagram.accept(this);
        }
    }

    private void request(int blockId, byte[] block) {
        // The request always covers the whole block from offset 0.
        send(new DataRequest(channelId, blockId, 0, block.length));
        requestTimes.put(blockId, Clock.currentTime());
    }

    private void sendPieces(int blockId, byte[] block, int start, int end) {
        for (int offset = start; offset < end; offset += PIECE_SIZE) {
            byte[] piece = Arrays.copyOfRange(block, offset, Math.min(end, offset + PIECE_SIZE));
            pace(piece.length);
            send(new DataMessage(channelId, blockId, block.length, offset, piece));
        }
    }

    private void pace(int length) {
        long now = System.nanoTime();
        // nextSendTime may trail now by at most 10 ms, which allows a short burst after a pause.
        // At 100 Mbit/s a piece of 1400 bytes adds 112000 ns.
        nextSendTime = Math.max(nextSendTime, now - 10_000_000L) + length * 8L * 1_000_000_000L / rate;
        // Sleeps only when more than 1 ms ahead, which avoids many very short parks.
        if (nextSendTime - now > 1_000_000L) {
            LockSupport.parkNanos(nextSendTime - now);
        }
    }

    private Thread startReader(final BlockingQueue<byte[]> blocks) {
        Thread thread = new Thread(() -> {
            try {
                byte[] block;
                // An empty read ends the loop. Input that is an exact multiple of BLOCK_SIZE
                // therefore ends with an empty block, which is not queued.
                while ((block = readBlock()).length > 0) {
                    blocks.put(block);
                }
            } catch (IOException e) {
                readError = e;
            } catch (InterruptedException e) {
                return;
            }
            try {
                // The marker is queued after a read error too, so sendBlocks sees the end and
                // throws readError.
                blocks.put(END_OF_INPUT);
            } catch (InterruptedException e) {
                // the transfer has ended
            }
        }, "block-reader-" + channelId);
        // A daemon thread, so a reader blocked on its input does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    private byte[] readBlock() throws IOException {
        byte[] block = new byte[BLOCK_SIZE];
        int length = 0;
        int read;
        // read may return fewer bytes than asked for, so the loop fills the block unless the input
        // ends first.
        while (length < BLOCK_SIZE && (read = input.read(block, length, BLOCK_SIZE - length)) != -1) {
            length += read;
        }
        return length == BLOCK_SIZE ? block : Arrays.copyOf(block, length);
    }

    private void send(Datagram datagram) {
        try {
            // Always sent to the latest address, since the receiver's port may have changed.
            datagram.destination = remoteAddress;
            dispatcher.route(datagram);
        } catch (IOException e) {
            // a lost datagram: the requests that follow make up for it
        }
    }
}
