/*
 * Drives the receiving side of a BlockSession without a real peer. A Dispatcher subclass on an
 * ephemeral loopback socket catches every outgoing datagram: a KeepAlive counts down a latch, and
 * anything else goes into a queue. While transfer runs on a pool thread, the test passes datagrams
 * straight to handleDatagram as if they came from the peer. It then reads the session's answers
 * from the queue, checking out-of-order blocks, requests, the window, error notices and the
 * timeout.
 */
package com.elrorio.inet.transfer;

import static org.junit.jupiter.api.Assertions.*;

import com.elrorio.inet.transfer.message.*;
import com.elrorio.util.Timeout;

import java.io.*;
import java.net.*;
import java.util.concurrent.*;

import org.junit.jupiter.api.Test;

class BlockSessionTest {

    /**
     * Stamped on every fed datagram as its sender.
     */
    private final InetSocketAddress peer = new InetSocketAddress("127.0.0.1", 9);
    private final BlockingQueue<Datagram> sent = new LinkedBlockingQueue<>();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final CountDownLatch started = new CountDownLatch(1);

    private Dispatcher capturing() throws IOException {
        return new Dispatcher(new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            public void route(Datagram datagram) {
                // KeepAlives never reach the queue, so reply() only ever sees answers to fed
                // datagrams.
                if (datagram instanceof KeepAlive) started.countDown(); else sent.add(datagram);
            }
        };
    }

    private void feed(BlockSession session, Datagram datagram) {
        // Sets the sender that a received datagram would carry before handing it to the session.
        datagram.sourceAddress = peer;
        session.handleDatagram(datagram);
    }

    private Datagram reply() throws InterruptedException {
        // Returns null after 2 s, so a missing answer fails at the cast or field access that
        // follows.
        return sent.poll(2, TimeUnit.SECONDS);
    }

    @Test
    void writesBlocksInOrderAndAnswersRequestsByWhatItHolds() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BlockSession session = new BlockSession(7, out, peer, capturing(), 2, 4, Timeout.ofSeconds(5), true);
        Future<?> run = executor.submit(() -> { session.transfer((d, n) -> { }); return null; });
        assertTrue(started.await(2, TimeUnit.SECONDS)); // keeps alive till the peer's first datagram
        // Block 1, "def", arrives before anything of block 0, so the session must hold it back.
        feed(session, new DataMessage(7, 1, 3, 0, "def".getBytes())); // before block 0
        feed(session, new DataMessage(7, 0, 3, 1, "bc".getBytes()));
        // Block 0 holds only "bc" at offset 1 of 3 bytes, so the reply reports the held range {1,
        // 3}, meaning bytes 1 and 2.
        feed(session, new DataRequest(7, 0, 5, 3));
        assertArrayEquals(new int[] {1, 3}, ((BlockData) reply()).ranges); // the first byte is missing
        feed(session, new DataMessage(7, 2, 3, 0, "ghi".getBytes())); // outside the window of 2: dropped
        // "a" at offset 0 completes block 0 as "abc"; with block 1 already whole, both can be
        // written and the window moves past them.
        feed(session, new DataMessage(7, 0, 3, 0, "a".getBytes()));
        // Block 0 has now been written, so the session answers with a RangeRequest for it instead
        // of its data.
        feed(session, new DataRequest(7, 0, 9, 3));
        assertEquals(0, ((RangeRequest) reply()).blockId); // passed on already
        feed(session, new DataRequest(7, 2, 0, 3));
        assertArrayEquals(new int[0], ((BlockData) reply()).ranges); // window moved on, block 2 is new
        // Block 2 is sent again now that it lies inside the window, and is accepted this time.
        feed(session, new DataMessage(7, 2, 3, 0, "ghi".getBytes()));
        Datagram end;
        // A DrainNotice may arrive before the writer has finished, so it is repeated every 20 ms
        // until the EndNotice appears.
        do { // ends once every block is written
            feed(session, new DrainNotice(7));
        } while ((end = sent.poll(20, TimeUnit.MILLISECONDS)) == null);
        assertInstanceOf(EndNotice.class, end);
        run.get(5, TimeUnit.SECONDS);
        // "abc", "def", "ghi" in this order shows that block 1 waited for block 0 although it
        // arrived first.
        assertEquals("abcdefghi", out.toString());
    }

    @Test
    void failsOnThePeersErrorNoticeAndWhenThePeerStaysSilent() throws Exception {
        BlockSession session = new BlockSession(7, new ByteArrayOutputStream(), peer, capturing(), 2, 4,
                Timeout.ofSeconds(5), true);
        Future<?> run = executor.submit(() -> { session.transfer((d, n) -> { }); return null; });
        assertTrue(started.await(2, TimeUnit.SECONDS));
        feed(session, new ErrorNotice(7));
        // The pool thread's failure comes back from get as an ExecutionException whose cause is
        // the IOException.
        assertInstanceOf(IOException.class, assertThrows(ExecutionException.class, () -> run.get(5, TimeUnit.SECONDS)).getCause());
        assertInstanceOf(ErrorNotice.class, reply());

        // A second session, with id 8 and a 200 ms timeout, receives nothing, so its transfer on
        // this thread runs into the timeout.
        BlockSession silent = new BlockSession(8, new ByteArrayOutputStream(), peer, capturing(), 2, 4,
                Timeout.ofMillis(200), true);
        assertThrows(InterruptedIOException.class, () -> silent.transfer((d, n) -> { }));
    }
}
