/*
 * Runs DirectorySync.synchronize between two FTP servers on loopback, each serving its own
 * temporary folder. A listener records every file, status and error event into one list. The test
 * asserts the exact refusal message, an empty event list and an empty target folder. Both servers
 * are started before the try block and stopped in its finally block.
 */
package com.elrorio.inet.sync;

import com.elrorio.inet.ftp.FtpServers;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.inet.ftp.EntryListener;
import com.elrorio.inet.ftp.FileEvent;
import com.elrorio.inet.ftp.ListingErrorEvent;
import com.elrorio.inet.ftp.ListingEvent;
import com.elrorio.inet.ftp.RemoteFile;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * DirectorySync between two Apache FtpServers on 127.0.0.1. Each side is a
 * RemoteFile, whose licence check refuses: the copy stops there, before any
 * command reaches either server.
 */
class DirectorySyncTest {

    @Test
    void synchronizeStopsAtTheLicenceCheck(@TempDir Path source, @TempDir Path target) throws Exception {
        // The source holds a file, so an empty target afterwards shows that nothing was copied,
        // not that there was nothing to copy.
        Files.writeString(source.resolve("a.txt"), "data");
        FtpServer from = FtpServers.start(source);
        FtpServer to = FtpServers.start(target);
        try {
            List<Object> events = new ArrayList<>();
            DirectorySync sync = new DirectorySync();
            sync.addListener(new EntryListener() {
                public void onFileEvent(FileEvent e) { events.add(e); }
                public void onStatusEvent(ListingEvent e) { events.add(e); }
                public void onErrorEvent(ListingErrorEvent e) { events.add(e); }
            });

            // Each side connects to the port that its server actually bound, read back through
            // FtpServers.port; "/" is the folder to synchronize.
            RuntimeException refused = assertThrows(RuntimeException.class,
                    () -> sync.synchronize(new RemoteFile("127.0.0.1", "alice", "secret", FtpServers.port(from)),
                            new RemoteFile("127.0.0.1", "alice", "secret", FtpServers.port(to)), "/"));

            assertEquals("No licence is installed for this component.", refused.getMessage());
            // Passing the list's text as the message shows any event that was sent before the
            // refusal.
            assertTrue(events.isEmpty(), events.toString());
            // File.list returns an empty array for an empty folder, so it compares equal to new
            // String[0].
            assertArrayEquals(new String[0], target.toFile().list());
        } finally {
            // Runs even when an assertion fails, so neither server keeps its port after the test.
            from.stop();
            to.stop();
        }
    }
}
