/*
 * Checks how transfer events reach a FileTransferListener and how FileTransferException.wrap
 * treats throwables. An event's accept calls one listener method, chosen by the event's type, and
 * passes the event along. The listener is a dynamic proxy that logs the name of each method called
 * and its first argument. One recorder therefore serves every event type.
 */
package com.elrorio.filetransfer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.junit.jupiter.api.Test;

class FileTransferEventTest {

    /**
     * Both lists grow in step, one entry each per listener call, and start empty in each test
     * because JUnit makes a new instance per test method.
     */
    private final List<String> calls = new ArrayList<>();
    private final List<Object> received = new ArrayList<>();

    /** A listener that records which method got which event. */
    private final FileTransferListener listener = (FileTransferListener) Proxy.newProxyInstance(
            FileTransferListener.class.getClassLoader(), new Class<?>[] {FileTransferListener.class},
            (proxy, method, args) -> {
                calls.add(method.getName());
                // Only the first argument is kept, which is the event for every listener method
                // these tests reach.
                received.add(args[0]);
                return null;
            });

    @Test
    void progressReachesTheListenerThroughAccept() {
        // The getter check below reads mode 1, bytes 40 and total 100; the 8 is not read by this
        // test.
        new FileTransferProgressEvent(this, "a.bin", "/up", "/tmp/a.bin", 1, 40, 8, 100).accept(listener);

        assertEquals(List.of("progress"), calls);
        FileTransferProgressEvent ev = (FileTransferProgressEvent) received.get(0);
        assertEquals("a.bin /up /tmp/a.bin 1 40/100", ev.getFilename() + " " + ev.getAbsolutePath() + " "
                + ev.getLocalFilePath() + " " + ev.getMode() + " " + ev.getBytes() + "/" + ev.getTotalBytes());
    }

    @Test
    void eachEventCallsItsOwnListenerMethod() throws Exception {
        // The socket only serves to build a HandshakeCompletedEvent; it is never connected and the
        // try block closes it.
        try (SSLSocket socket = (SSLSocket) SSLContext.getDefault().getSocketFactory().createSocket()) {
            FileTransferEvent[] events = {
                new FileTransferConnectedEvent(this, "host"),
                new FileTransferDisconnectedEvent(this, "host"),
                new FileTransferUploadEvent(this, "f", "/d", "/l/f", 3, 1),
                new FileTransferDownloadEvent(this, "f", "/d", "/l/f", 3, 1, false),
                new FileTransferProgressEvent(this, "f", "/d", "/l/f", 0, 1, 1, 3),
                new FileTransferCommandEvent(this, "cmd"),
                new FileTransferResponseEvent(this, "reply"),
                new FileTransferDeleteDirEvent(this, "x", "/d"),
                new FileTransferDeleteFileEvent(this, "x", "/d"),
                new FileTransferRenameFileEvent(this, "x", "y", "/d"),
                new FileTransferCreateDirEvent(this, "x", "/d"),
                new FileTransferChangeDirEvent(this, "/d"),
                new SslHandshakeEvent(this, new HandshakeCompletedEvent(socket, null)),
            };
            for (FileTransferEvent event : events) {
                event.accept(listener);
            }
            // The expected names follow the array's order, and there are thirteen of each, so
            // every event calls exactly one method and no other.
            assertEquals(List.of("connected", "disconnected", "upload", "download", "progress", "commandSent",
                    "responseReceived", "deleteDir", "deleteFile", "renameFile", "createDir", "changeDir",
                    "sslHandshakeCompleted"), calls);
            // The listener received the event objects themselves, in the order they were accepted.
            assertEquals(List.of(events), received);
        }
    }

    @Test
    void sslHandshakeEventNeedsTheHandshake() {
        assertThrows(NullPointerException.class, () -> new SslHandshakeEvent(this, null));
    }

    @Test
    void wrapKeepsTransferErrorsAndWrapsOthersWithTheirMessage() {
        FileTransferException auth = new AuthenticationException();
        // A FileTransferException comes back unchanged; any other throwable is wrapped, its
        // message copied and itself kept as the cause.
        assertSame(auth, FileTransferException.wrap(auth));

        IOException io = new IOException("disk full");
        FileTransferException wrapped = FileTransferException.wrap(io);
        assertEquals("disk full", wrapped.getMessage());
        assertSame(io, wrapped.getCause());

        // With no message to copy, wrap still keeps the throwable as the cause.
        IllegalStateException bare = new IllegalStateException();
        assertSame(bare, FileTransferException.wrap(bare).getCause());
    }
}
