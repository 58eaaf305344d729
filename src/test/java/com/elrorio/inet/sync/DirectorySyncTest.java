package com.elrorio.inet.sync;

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
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * DirectorySync between two Apache FtpServers on 127.0.0.1. Each side is a
 * RemoteFile, whose licence check refuses: the copy stops there, before any
 * command reaches either server.
 */
class DirectorySyncTest {

    private static FtpServer start(Path home) throws Exception {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("alice");
        user.setPassword("secret");
        user.setHomeDirectory(home.toString());
        factory.getUserManager().save(user);
        FtpServer server = factory.createServer();
        server.start();
        return server;
    }

    private static int port(FtpServer server) {
        return ((DefaultFtpServer) server).getListener("default").getPort();
    }

    @Test
    void synchronizeStopsAtTheLicenceCheck(@TempDir Path source, @TempDir Path target) throws Exception {
        Files.writeString(source.resolve("a.txt"), "data");
        FtpServer from = start(source);
        FtpServer to = start(target);
        try {
            List<Object> events = new ArrayList<>();
            DirectorySync sync = new DirectorySync();
            sync.addListener(new EntryListener() {
                public void onFileEvent(FileEvent e) { events.add(e); }
                public void onStatusEvent(ListingEvent e) { events.add(e); }
                public void onErrorEvent(ListingErrorEvent e) { events.add(e); }
            });

            RuntimeException refused = assertThrows(RuntimeException.class,
                    () -> sync.synchronize(new RemoteFile("127.0.0.1", "alice", "secret", port(from)),
                            new RemoteFile("127.0.0.1", "alice", "secret", port(to)), "/"));

            assertEquals("No licence is installed for this component.", refused.getMessage());
            assertTrue(events.isEmpty(), events.toString());
            assertArrayEquals(new String[0], target.toFile().list());
        } finally {
            from.stop();
            to.stop();
        }
    }
}
