/*
 * Runs the Sftp client against a real sftp-server process whose working directory is the JUnit
 * temporary folder. The ConnectionMethod from pipe links the client to the process's pipes, so no
 * SSH login takes place. start launches the server, connects, and returns the folder's real path,
 * the form in which the server reports paths. stop disconnects and waits for the process to end.
 * The last test uses byte-array streams instead, to see what the client sends and how it meets
 * data that is not SFTP.
 */
package com.elrorio.inet.sftp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.inet.file.RemoteFile;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.inet.transport.session.ConnectionMethod;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The SFTP client over OpenSSH's sftp-server (SFTP version 3) on its standard input and output. */
class SftpTest {

    @TempDir
    Path dir;
    /**
     * Set only by start; stop skips a test whose server is still null, such as the pipe test,
     * which never launches one.
     */
    private Process server;
    private Sftp sftp;

    private static Sftp sftp() {
        return new Sftp(new SshParameters("127.0.0.1", 22, "user", "secret"), new SftpConfiguration());
    }

    private static ConnectionMethod pipe(InputStream in, OutputStream out) {
        return new ConnectionMethod() {
            public InputStream getInputStream() {
                return in;
            }

            public OutputStream getOutputStream() {
                return out;
            }

            // Only the output is closed. That ends the server's standard input, which is what
            // makes sftp-server exit in stop.
            public void close() throws IOException {
                out.close();
            }
        };
    }

    private String start() throws IOException {
        // The working directory is the temporary folder, which the server then reports as the home
        // directory.
        server = new ProcessBuilder("/usr/lib/openssh/sftp-server").directory(dir.toFile()).start();
        sftp = sftp();
        // The process's input stream is the server's standard output, read by the client; its
        // output stream feeds the server's standard input.
        sftp.connect(pipe(server.getInputStream(), server.getOutputStream()));
        // toRealPath resolves any links in the temporary folder's path, matching the resolved
        // paths the server gives back.
        return dir.toRealPath().toString();
    }

    @AfterEach
    void stop() throws Exception {
        if (server != null) {
            sftp.disconnect(); // sftp-server ends at the end of its input
            // Fails the test if the server is still running 10 seconds after its input was closed.
            assertTrue(server.waitFor(10, TimeUnit.SECONDS));
        }
    }

    @Test
    void statsListsAndReadsALink() throws Exception {
        String home = start();
        Files.write(dir.resolve("a.txt"), new byte[5]);
        Files.createDirectory(dir.resolve("d"));
        Files.createSymbolicLink(dir.resolve("l"), Paths.get("a.txt"));

        assertEquals(home, sftp.getHomeDirectory());
        assertEquals(5, sftp.stat(home + "/a.txt").getSize());
        // SFTP version 3 modify times are whole seconds, so the file time is cut down to seconds
        // before comparing.
        assertEquals(Files.getLastModifiedTime(dir.resolve("a.txt")).toMillis() / 1000,
                     sftp.stat(home + "/a.txt").getModifyTime());
        // stat follows the link, so "l" shows a.txt's 5 bytes and is not reported as a link
        // itself.
        assertTrue(sftp.stat(home + "/l").getSize() == 5 && !sftp.stat(home + "/l").isLink()); // follows the link

        Map<String, SftpFile> entries = new HashMap<String, SftpFile>();
        for (RemoteFile file : sftp.list(home)) {
            entries.put(((SftpFile) file).getName(), (SftpFile) file);
        }
        assertEquals(3, entries.size()); // no "." and ".."
        assertEquals(home + "/d", entries.get("d").getPath());
        assertTrue(entries.get("d").getAttributes().isDirectory());
        assertEquals(5, entries.get("a.txt").getAttributes().getSize());
        assertFalse(entries.get("a.txt").getAttributes().isDirectory());
        // Unlike stat, list reports the link as a link.
        assertTrue(entries.get("l").getAttributes().isLink());
        // readLink gives the target as stored, the relative "a.txt" used at creation.
        assertEquals("a.txt", sftp.readLink(home + "/l"));
    }

    @Test
    void makesRenamesAndRemoves() throws Exception {
        String home = start();
        Files.write(dir.resolve("f"), new byte[1]);

        sftp.mkdir(home + "/new");
        assertTrue(Files.isDirectory(dir.resolve("new")));
        sftp.rename(home + "/new", home + "/renamed");
        assertTrue(sftp.exists(home + "/renamed"));
        assertFalse(sftp.exists(home + "/new"));
        sftp.rmdir(home + "/renamed");
        sftp.remove(home + "/f");
        assertFalse(Files.exists(dir.resolve("renamed")) || Files.exists(dir.resolve("f")));
    }

    @Test
    void writesAndReadsAFile() throws Exception {
        String home = start();
        byte[] data = new byte[100000]; // several requests of SftpClient.MAX_DATA_LENGTH
        new Random(1).nextBytes(data);

        // upload returns the number of bytes it sent.
        assertEquals(data.length, sftp.upload(new ByteArrayInputStream(data), home + "/f"));
        assertArrayEquals(data, Files.readAllBytes(dir.resolve("f")));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertEquals(data.length, sftp.download(home + "/f", out));
        assertArrayEquals(data, out.toByteArray());

        // again, shorter: the file is emptied first
        assertEquals(3, sftp.upload(new ByteArrayInputStream(new byte[] { 7, 8, 9 }), home + "/f"));
        // Only the three new bytes remain, rather than the old 100000 with their start
        // overwritten.
        assertArrayEquals(new byte[] { 7, 8, 9 }, Files.readAllBytes(dir.resolve("f")));
    }

    @Test
    void errorStatusBecomesRequestException() throws Exception {
        String home = start();

        RequestException e = assertThrows(RequestException.class, () -> sftp.stat(home + "/missing"));
        assertEquals(SftpClient.STATUS_NO_SUCH_FILE, e.getStatusCode());
        assertEquals("No such file", e.getMessage()); // the server's own text
        Files.createDirectories(dir.resolve("full/x"));
        // Status 4 is SSH_FX_FAILURE in SFTP version 3: a folder that still holds "x" cannot be
        // removed.
        assertEquals(4, assertThrows(RequestException.class, () -> sftp.rmdir(home + "/full")).getStatusCode());
        // the connection stays usable
        assertTrue(sftp.exists(home + "/full"));
    }

    @Test
    void textOnThePipeIsRefusedAsABadPacketLength() {
        // e.g. a login script's greeting ahead of the subsystem's packets
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The client writes its INIT packet and then reads the reply. The text's first four bytes,
        // taken as a packet length, give a value the client refuses.
        SftpException e = assertThrows(SftpException.class, () -> sftp().connect(
            pipe(new ByteArrayInputStream("Welcome to our server\n".getBytes()), out)));

        assertTrue(e.getMessage().startsWith("bad packet length"), e.getMessage());
        // The length 5 counts the type byte and the four-byte version that follow it.
        assertArrayEquals(new byte[] { 0, 0, 0, 5, 1, 0, 0, 0, 3 }, out.toByteArray()); // SSH_FXP_INIT, version 3
    }
}
