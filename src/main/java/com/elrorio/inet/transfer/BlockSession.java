/*
 * Receives one channel's blocks from a peer and writes them to an output stream in order.
 * Datagrams given to handleDatagram are filtered by host and routed to the handler methods, which
 * fill Blocks held in a SequenceBuffer and answer the peer's requests. transfer runs on the
 * caller's thread: it sends keep-alives until the peer is heard, then polls the pending queue and
 * writes each block it takes to the output. Both sides call drainReady, which moves in-order
 * complete blocks from the buffer into the bounded queue. The volatile stopped and error flags and
 * the activity deadline connect the two sides, and a drain notice from the peer ends the transfer
 * once nothing is left to write.
 */
package com.elrorio.inet.transfer;

import com.elrorio.inet.transfer.message.Ack;
import com.elrorio.inet.transfer.message.Addressable;
import com.elrorio.inet.transfer.message.BlockData;
import com.elrorio.inet.transfer.message.Closeable;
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
import com.elrorio.inet.transfer.message.Restartable;
import com.elrorio.util.Check;
import com.elrorio.util.Clock;
import com.elrorio.util.StreamUtil;
import com.elrorio.util.Timeout;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Receiving side of a single block-based transfer channel.
 * Incoming data is collected into {@link Block}s, which are written in order to an output stream;
 * replies and control messages are sent to the peer through a {@link Dispatcher}.
 */
public class BlockSession implements Transferable, Receiver, MessageHandler, Closeable, Addressable, Restartable {

    /**
     * Pause between keep-alives in sendLoop, set to 5 ms in the static block.
     */
    private static final Timeout writeDelay;
    /**
     * Longest wait for one poll of the pending queue, 10 ms; each empty poll also checks the
     * inactivity deadline.
     */
    private static final Timeout pollTimeout;
    /**
     * Progress is reported after every 100th accepted data write, and also after any write that
     * completes a block.
     */
    private static final int PROGRESS_INTERVAL = 100;

    private final int channelId;
    private final OutputStream output;
    /**
     * Replaced by the source of each accepted datagram, so replies follow the peer if its port
     * changes; volatile because the receiving side writes it while transfer also sends.
     */
    private volatile InetSocketAddress remoteAddress;
    private final Dispatcher dispatcher;
    private final SequenceBuffer buffer;
    /**
     * Bounded hand-off of complete, in-order blocks from drainReady to the writing loop; its
     * capacity caps how many finished blocks can wait for the output.
     */
    private final BlockingQueue<Block> pendingQueue;
    private final Timeout timeout;

    /**
     * Counts accepted data writes rather than distinct blocks, since onBlockQueued runs once for
     * each message that added data.
     */
    private final AtomicLong blockCount;
    private final Logger logger;

    /**
     * Starts true unless the constructor was asked to await the peer; the first accepted datagram
     * sets it, which ends sendLoop.
     */
    private volatile boolean connected;
    private volatile boolean stopped;
    /**
     * Set when the peer reports an error; it ends the drain loop and is rethrown by throwIfFailed.
     */
    private volatile IOException error;
    /**
     * Holds a deadline from Clock.deadline rather than a past time; each accepted datagram pushes
     * it forward, and Clock.isExpired tests it.
     */
    private volatile long lastActivityTime;
    private volatile long bytesTransferred;

    /**
     * Assigned by transfer before the session is registered, so handlers that reach notifyListener
     * find it set.
     */
    private ProgressListener listener;

    /**
     * Logger name and message texts, indexed by use: 0 logger name, 1 dispatch failure, 2 transfer
     * error, 3 timeout, 4 peer error, 5 send failure.
     */
    private static final String[] STRINGS;

    static {
        STRINGS = new String[]{
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode("")
        };
        writeDelay = Timeout.ofMillis(5L);
        pollTimeout = Timeout.ofMillis(10L);
    }

    // Strings are stored masked with a repeating five-value XOR key.
    private static String decode(String masked) {
        // Each character is XORed with the key value chosen by its position modulo 5, so positions
        // 0 and 5 share a value; the result is interned.
        char[] chars = masked.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 92;
                    break;
                case 1:
                    mask = 95;
                    break;
                case 2:
                    mask = 116;
                    break;
                case 3:
                    mask = 120;
                    break;
                default:
                    mask = 8;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Creates a new {@code BlockSession}.
     *
     * @param channelId       Unique session/channel ID.
     * @param output          Output stream to write transferred data to.
     * @param remoteAddress   Address of the remote peer.
     * @param dispatcher      Dispatcher to route datagrams.
     * @param bufferSize      Window size for out-of-order block buffering.
     * @param queueSize       Maximum number of complete blocks awaiting write.
     * @param timeout         Duration to wait before declaring the transfer as timed out.
     * @param awaitConnection Whether to send keep-alives until the peer's first datagram arrives.
     */
    public BlockSession(int channelId, OutputStream output, InetSocketAddress remoteAddress, Dispatcher dispatcher,
                        int bufferSize, int queueSize, Timeout timeout, boolean awaitConnection) {
        this.channelId = channelId;

        Check.notNull(output);
        this.output = output;

        Check.notNull(remoteAddress);
        this.remoteAddress = remoteAddress;

        Check.notNull(dispatcher);
        this.dispatcher = dispatcher;

        this.buffer = new SequenceBuffer(bufferSize);

        Check.notNull(timeout);
        this.timeout = timeout;
        // ArrayBlockingQueue rejects a capacity below 1, so queueSize must be positive.
        this.pendingQueue = new ArrayBlockingQueue<>(queueSize);
        // With awaitConnection false the session counts as connected at once, and sendLoop returns
        // without sending any keep-alive.
        this.connected = !awaitConnection;

        this.blockCount = new AtomicLong();
        this.logger = Logger.getLogger(STRINGS[0]);
    }

    /**
     * Returns the channel ID for this session.
     */
    public int getChannelId() {
        return channelId;
    }

    /**
     * Starts the data transfer.
     *
     * @param listener Listener to receive progress updates.
     * @throws IOException if transfer fails.
     */
    public void transfer(ProgressListener listener) throws IOException {
        // Runs the whole receive on the calling thread: keep-alives until the peer is heard, then
        // block writing until the session stops or fails, then rethrowing any peer error. Any
        // failure, a timeout included, is logged and reported to the peer with an ErrorNotice
        // before it propagates; the finally block unregisters the channel and closes the output in
        // every case.
        Check.notNull(listener);
        this.listener = listener;
        // Resets the write counter so progress intervals start again on each call;
        // bytesTransferred is not reset here.
        blockCount.set(0L);
        dispatcher.register(channelId, this);

        try {
            sendLoop();
            // Runs even when sendLoop returned because of stop(), so blocks already queued are
            // still written out.
            drainQueue();
            // A peer ErrorNotice ends drainQueue without throwing, so it is surfaced here.
            throwIfFailed();
        } catch (Throwable t) {
            logError(t);
            send(new ErrorNotice(channelId));
            throw StreamUtil.wrap(t);
        } finally {
            dispatcher.unregister(channelId);
            StreamUtil.closeQuietly(output);
        }
    }

    /**
     * Stops transfer processing. Safe to call externally.
     */
    public void stop() {
        stopped = true;
    }

    public long getBytesTransferred() {
        return bytesTransferred;
    }

    /**
     * Accepts datagrams from the peer's host, follows its current address and dispatches them.
     */
    public void handleDatagram(Datagram datagram) {
        // Only the host address is compared, not the port, so a peer that changes port is still
        // accepted while datagrams from other hosts are dropped without a reply.
        if (!isSameAddress(datagram)) return;
        connected = true;
        remoteAddress = datagram.sourceAddress;
        // Every accepted datagram, whatever its type, extends the inactivity deadline.
        updateTimestamp();
        dispatch(datagram);
    }

    public void handleDataMessage(DataMessage dataMessage) {
        // A message for a buffered block is written into it; for an unknown id inside the window a
        // block of the announced size is created first; an id already handed on or past the window
        // is dropped. Example: with next expected id 5 and a window of 4, ids 5 to 8 may open new
        // blocks.
        Block block = buffer.get(dataMessage.blockId);
        boolean added = false;

        if (block != null) {
            added = block.write(dataMessage.offset, dataMessage.data);
        } else if (buffer.isWithinWindow(dataMessage.blockId)) {
            block = new Block(dataMessage.blockId, dataMessage.size);
            buffer.put(block);
            added = block.write(dataMessage.offset, dataMessage.data);
        }

        // Block.write reports whether it took the data; counters and progress change only when it
        // did.
        if (added) {
            onBlockQueued(block, dataMessage.data.length);
        }

        // Runs after every message so that a block completed here, and any complete blocks after
        // it, reach the writer at once; if the queue is full they stay buffered until the writing
        // loop calls drainReady again.
        buffer.drainReady(pendingQueue);
    }

    public void handleDataRequest(DataRequest dataRequest) {
        // A buffered block is answered from its own state; an unbuffered id goes to
        // handleNewBlock.
        Block block = buffer.get(dataRequest.blockId);
        if (block != null) {
            handleCompleteBlock(dataRequest, block);
        } else {
            handleNewBlock(dataRequest);
        }
    }

    public void handlePing(Ping ping) {
        send(new Ack(channelId, ping.id));
    }

    public void handleDrainNotice(DrainNotice drainNotice) {
        // The end is confirmed only when nothing is buffered or waiting to be written; otherwise
        // the notice is ignored and the writer keeps going.
        if (!buffer.isEmpty() || !pendingQueue.isEmpty()) return;
        send(new EndNotice(channelId));
        // Setting stopped lets drainQueue return once the pending queue is empty.
        stop();
    }

    public void handleErrorNotice(ErrorNotice errorNotice) {
        // Only records the failure; the writing thread sees it through hasEnded and throws it from
        // throwIfFailed.
        error = new IOException(STRINGS[4]);
    }

    private void checkTimeout() throws InterruptedIOException {
        // Checked only after an empty poll; inactivity is measured from the last accepted
        // datagram, not from the last block written.
        if (!Clock.isExpired(lastActivityTime)) return;
        throwTimeout();
    }

    private boolean isSameAddress(Datagram datagram) {
        return remoteAddress.getAddress().equals(datagram.sourceAddress.getAddress());
    }

    private void dispatch(Datagram datagram) {
        try {
            // A handler failure is logged at FINER and swallowed, so one bad datagram does not
            // stop the receiving side.
            datagram.accept(this);
        } catch (Exception e) {
            logDispatchFailure(datagram);
        }
    }

    private void onBlockQueued(Block block, int length) {
        blockCount.incrementAndGet();
        bytesTransferred += length;
        // Example: the 100th and 200th accepted writes notify, and so does any write after which
        // its block is complete, even between intervals.
        if (blockCount.get() % PROGRESS_INTERVAL == 0 || block.isComplete()) {
            notifyListener();
        }
    }

    private void notifyListener() {
        listener.progress(this, bytesTransferred);
    }

    private void handleCompleteBlock(DataRequest dataRequest, Block block) {
        // Complete blocks get a RangeRequest from the requested offset, incomplete ones a
        // BlockData listing the ranges received so far.
        if (block.isComplete()) {
            sendRangeRequest(block.getId(), dataRequest.offset);
        } else {
            sendBlockData(dataRequest, block);
        }
    }

    private void handleNewBlock(DataRequest dataRequest) {
        // An id below the next expected one was already handed on, so a RangeRequest is sent; an
        // id inside the window gets a new block and a BlockData reply from it; ids past the window
        // are ignored.
        if (buffer.isBeyond(dataRequest.blockId)) {
            sendRangeRequest(dataRequest.blockId, dataRequest.offset);
        } else if (buffer.isWithinWindow(dataRequest.blockId)) {
            Block block = new Block(dataRequest.blockId, dataRequest.size);
            buffer.put(block);
            sendBlockData(dataRequest, block);
        }
    }

    private void sendRangeRequest(int blockId, int offset) {
        send(new RangeRequest(channelId, blockId, offset));
    }

    private void sendBlockData(DataRequest dataRequest, Block block) {
        int[] ranges = block.getRanges();
        send(new BlockData(channelId, block.getId(), dataRequest.offset, ranges));
    }

    private void sendLoop() throws IOException {
        // Starts the inactivity deadline, so a peer that never answers fails with a timeout from
        // waitForPoll.
        updateTimestamp();
        while (!stopped) {
            // Returns as soon as the peer is heard; stop() also ends the loop, without a timeout.
            if (connected) return;
            send(new KeepAlive(channelId));
            waitForPoll();
        }
    }

    private void drainQueue() throws IOException {
        // Keeps polling until the session has ended and the queue is empty, so queued blocks are
        // still written after stop or a peer error. Example: after stop() with two blocks queued,
        // two more polls write them and the loop exits.
        while (!hasEnded() || !pendingQueue.isEmpty()) {
            writeBlock(pollBlock());
            // Refills the queue from the buffer, since a drainReady call on the receiving side
            // stops when the queue is full.
            buffer.drainReady(pendingQueue);
        }
        output.flush();
    }

    private Block pollBlock() {
        try {
            // Waits at most pollTimeout; an interrupt is handled like an empty poll, which leads
            // to a timeout check.
            return pendingQueue.poll(pollTimeout.amount, pollTimeout.unit);
        } catch (InterruptedException e) {
            return null;
        }
    }

    private void writeBlock(Block block) throws IOException {
        // A null block means nothing arrived within the poll wait, so only the inactivity deadline
        // is checked.
        if (block == null) {
            checkTimeout();
            return;
        }

        block.writeTo(output);
    }

    private boolean hasEnded() {
        return stopped || error != null;
    }

    private void throwIfFailed() throws IOException {
        if (error == null) return;
        throw error;
    }

    private void send(Datagram datagram) {
        try {
            // Addressed to the latest peer address, which handleDatagram may have changed since
            // construction.
            datagram.destination = remoteAddress;
            dispatcher.route(datagram);
        } catch (Exception e) {
            // Send failures are logged at FINER and otherwise ignored; callers never see them.
            logSendFailure(e);
        }
    }

    private void updateTimestamp() {
        // Stores the moment at which the session times out, computed from the configured timeout
        // in milliseconds.
        lastActivityTime = Clock.deadline(timeout.toMillis());
    }

    private void waitForPoll() throws IOException {
        // Sleeps between keep-alives, then fails the transfer if nothing was heard before the
        // deadline.
        Clock.pause(writeDelay.toMillis());
        if (!Clock.isExpired(lastActivityTime)) return;
        throwTimeout();
    }

    private void throwTimeout() throws InterruptedIOException {
        // As an IOException subtype it passes through transfer's catch like any other I/O failure.
        throw new InterruptedIOException(STRINGS[3]);
    }

    private void logDispatchFailure(Datagram datagram) {
        if (!logger.isLoggable(Level.FINER)) return;
        logger.log(Level.FINER, STRINGS[1] + datagram);
    }

    private void logSendFailure(Throwable t) {
        if (!logger.isLoggable(Level.FINER)) return;
        logger.log(Level.FINER, STRINGS[5], t);
    }

    private void logError(Throwable t) {
        if (!logger.isLoggable(Level.WARNING)) return;
        logger.log(Level.WARNING, STRINGS[2], t);
    }
}
