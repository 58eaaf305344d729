package com.elrorio.filetransfer;

import static org.junit.jupiter.api.Assertions.*;

import com.elrorio.aftpstub.AftpStandIn;
import com.elrorio.inet.tunnel.TunnelException;
import com.elrorio.inet.tunnel.TunnelHost;
import com.elrorio.inet.tunnel.TunnelPeer;
import com.elrorio.inet.tunnel.protocol.model.ErrorCode;
import com.elrorio.ssl.SslSetupException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AftpFileTransferTest {

    @TempDir
    Path dir;

    private AftpStandIn start(int lowestVersion, int highestVersion) throws Exception {
        File served = dir.resolve("served").toFile();
        served.mkdir();
        AftpStandIn server = new AftpStandIn(served, "user", "secret", lowestVersion, highestVersion);
        server.start(0);
        return server;
    }

    @Test
    void connectsListsUploadsAndReadsBack() throws Exception {
        AftpStandIn server = start(1, 2);
        try {
            // Seed 1 gives the same 3,000,000 bytes on every run, so a failure can be reproduced.
            byte[] data = new byte[3_000_000];
            new Random(1).nextBytes(data);
            File local = dir.resolve("a.bin").toFile();
            Files.write(local.toPath(), data);
            AftpFileTransfer t = new AftpFileTransfer("127.0.0.1", server.getPort(), "user", "secret");
            t.connect();
            assertTrue(t.isConnected());
            // The server offers version 2 here, and the client picks TunnelPeer for it.
            assertInstanceOf(TunnelPeer.class, t.getImplementation());

            t.upload(local); // the masked (empty) FILE_SEPARATOR: every remote name loses its last character
            assertArrayEquals(data, Files.readAllBytes(dir.resolve("served/a.bi")));
            // The pattern ".*" matches any name, so the uploaded file is the first entry.
            FileEntry entry = (FileEntry) t.getDirListing(".*").nextElement();
            assertEquals("a.bi", entry.getName());
            assertEquals(data.length, entry.getSize());
            assertFalse(t.getDirListing().hasMoreElements()); // masked (empty) pattern: no name matches
            try (InputStream in = t.getInputStream("a.bin", 0)) {
                assertArrayEquals(data, in.readAllBytes());
            }
            // download trims the name twice (once more in getFilesize)
            FileTransferException e = assertThrows(FileTransferException.class,
                    () -> t.download(new ByteArrayOutputStream(), "a.bin"));
            assertEquals(ErrorCode.NOT_FOUND, ((TunnelException) e.getCause()).code);

            // The second upload runs with this setting changed, and its bytes must still arrive
            // unchanged.
            t.setCompressionDecision(0L);
            t.upload(local, "c.bin");
            assertArrayEquals(data, Files.readAllBytes(dir.resolve("served/c.bi")));
            assertTrue(t.sameChecksum(local, "c.bin"));
            // with no local folder set, a relative name is read from the working folder
            Path relative = Files.write(Path.of("target", "aftp-relative.bin"), data);
            try {
                t.upload(relative.toString(), "d.bin");
            } finally {
                Files.delete(relative);
            }
            assertArrayEquals(data, Files.readAllBytes(dir.resolve("served/d.bi")));

            t.disconnect();
            assertFalse(t.isConnected());
        } finally {
            server.stop();
        }
    }

    @Test
    void refusesAWrongPasswordFallsBackToVersionOneAndStopsAtTheMaskedTlsDefaults() throws Exception {
        AftpStandIn server = start(1, 1);
        try {
            AftpFileTransfer wrong = new AftpFileTransfer("127.0.0.1", server.getPort(), "user", "wrong");
            // connect must throw AuthenticationException for a wrong password rather than a
            // general transfer error.
            assertThrows(AuthenticationException.class, wrong::connect);

            AftpFileTransfer t = new AftpFileTransfer("127.0.0.1", server.getPort(), "user", "secret");
            t.connect();
            assertInstanceOf(TunnelHost.class, t.getImplementation()); // version 2 refused: IndexRangeException
            try (OutputStream out = t.getOutputStream("f.txt", 0, false)) { // a flush between writes ends nothing
                out.write("ab".getBytes());
                out.flush();
                out.write("cd".getBytes());
            }
            assertEquals("abcd", Files.readString(dir.resolve("served/f.tx"))); // masked separator, as above
            t.disconnect();

            // The same client is reused after disconnect; with control protection set, connect
            // fails before any transfer, with the SSL setup error as the cause.
            t.setSecurityMode(SecurityMode.CONTROL_PROTECTION);
            FileTransferException e = assertThrows(FileTransferException.class, t::connect);
            assertInstanceOf(SslSetupException.class, e.getCause()); // masked SslContextFactory2 defaults
        } finally {
            server.stop();
        }
    }
}
