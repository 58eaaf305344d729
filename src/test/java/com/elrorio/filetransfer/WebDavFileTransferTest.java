/*
 * Runs WebDavFileTransfer against a live HTTPS WebDAV server reached through DavFixture. Before
 * each test a fresh fixture folder is filled with a.txt, b.txt and sub/c.txt, and after it every
 * transfer in opened is disconnected and the folder deleted. Transfers come from transfer(), which
 * sets the fixture's trust store and the shared recorder listener, whose callback names land in
 * events. The tests check connecting and listing, byte uploads, failing on bad credentials or
 * hosts, how long the key store's trust lasts, writes through PipeDownloadThread, and operations
 * that throw and leave the server's files unchanged.
 */
package com.elrorio.filetransfer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * WebDavFileTransfer against the server of .ci/webdav.sh, made as WebDavTransferFactory makes it
 * (the server's URL, the user, the password) and trusting the server's certificate through its
 * key store, as the factory's key-store setting does.
 */
@Timeout(120)
class WebDavFileTransferTest {

    /**
     * Replaced before every test. The null check in teardown covers a setup that failed before
     * this field was assigned.
     */
    private DavFixture dav;
    private final List<FileTransfer> opened = new CopyOnWriteArrayList<>();
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Every callback records its method name and returns null.
     */
    private final FileTransferListener recorder = (FileTransferListener) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[] {FileTransferErrorListener.class},
            (proxy, method, args) -> {
                events.add(method.getName());
                return null;
            });

    @BeforeEach
    void makeFolder() throws Exception {
        // sub is made with mkcol before its file is put into it.
        dav = DavFixture.create().put("a.txt", "alpha").put("b.txt", "bravo!").mkcol("sub").put("sub/c.txt", "c");
    }

    @AfterEach
    void removeFolder() throws Exception {
        // Transfers are disconnected before the folder they use is deleted.
        for (FileTransfer transfer : opened) transfer.disconnect();
        if (dav != null) dav.delete();
    }

    /**
     * The URL and password are parameters so tests can pass a wrong password, an empty or null
     * URL, or an http URL.
     */
    private WebDavFileTransfer transfer(String url, String password) throws Exception {
        WebDavFileTransfer transfer = new WebDavFileTransfer(url, DavFixture.USER, password);
        transfer.setKeyStore(DavFixture.trustStore());
        transfer.addFileTransferListener(recorder);
        opened.add(transfer);
        return transfer;
    }

    @Test
    void connectsWithUserAndPasswordListsTheFolderAndDisconnects() throws Exception {
        WebDavFileTransfer transfer = transfer(dav.url, DavFixture.PASSWORD);
        transfer.connect();
        assertTrue(transfer.isConnected());
        // A fresh connection starts at "/".
        assertEquals("/", transfer.getDir());

        Map<String, String> listed = new TreeMap<>();
        for (Object entry : Collections.list(transfer.getDirListing())) {
            FileEntry file = (FileEntry) entry;
            // The TreeMap keys entries by name, so the comparison ignores listing order. "alpha"
            // is 5 bytes and "bravo!" is 6.
            listed.put(file.getFilename(), file.isDirectory() ? "folder" : file.getSize() + " bytes");
            // Every entry carries a modification time later than the epoch.
            assertTrue(file.getModified().getTime() > 0);
        }
        assertEquals(Map.of("a.txt", "5 bytes", "b.txt", "6 bytes", "sub", "folder"), listed);
        // The glob keeps the two .txt files and drops the folder sub.
        assertEquals(2, Collections.list(transfer.getDirListing("*.txt")).size());
        String names = transfer.getDirListingAsString();
        assertTrue(names.contains("a.txt") && names.contains("b.txt") && names.contains("sub"), names);

        transfer.disconnect();
        assertFalse(transfer.isConnected());
        assertEquals(List.of("connected", "disconnected"), events);
    }

    @Test
    void uploadsBytesIntoTheFolder() throws Exception {
        WebDavFileTransfer transfer = transfer(dav.url, DavFixture.PASSWORD);
        transfer.connect();
        transfer.upload("new text".getBytes(StandardCharsets.UTF_8), "new.txt");
        assertEquals("new text", dav.text("new.txt"));
        assertEquals(List.of("connected", "upload"), events);
        transfer.disconnect();
    }

    @Test
    void aWrongPasswordOrNoHostIsAnErrorNotAHang() {
        // The body runs on a separate thread and is abandoned after 30 seconds, so a connect that
        // blocks fails here rather than at the class-wide 120-second limit.
        assertTimeoutPreemptively(Duration.ofSeconds(30), () -> {
            WebDavFileTransfer wrong = transfer(dav.url, "not-" + DavFixture.PASSWORD);
            FileTransferException e = assertThrows(FileTransferException.class, wrong::connect);
            // The HTTP status 401 appears in the message.
            assertTrue(e.getMessage().contains("401"), e.getMessage());
            assertFalse(wrong.isConnected());
            // An empty URL and a null URL both get past construction and then fail at connect.
            for (String host : new String[] {"", null})
                assertThrows(FileTransferException.class, transfer(host, DavFixture.PASSWORD)::connect);
            // None of these failed connects fires a callback.
            assertEquals(List.of(), events);
        });
    }

    /** Trust in the server's certificate comes from the key store, and only while a connection holds it. */
    @Test
    void theKeyStoreIsTrustedWhileAConnectionHoldsIt() throws Exception {
        // The test is skipped when the JVM's default trust already accepts the server's
        // certificate, because plain would then connect and prove nothing.
        assumeTrue(!runtimeTrusts(URI.create(dav.url)), "the runtime's own trust takes the server's certificate");
        // plain is built directly, so it has no key store and is not in opened.
        WebDavFileTransfer plain = new WebDavFileTransfer(dav.url, DavFixture.USER, DavFixture.PASSWORD);
        assertThrows(FileTransferException.class, plain::connect);

        WebDavFileTransfer trusting = transfer(dav.url, DavFixture.PASSWORD);
        // The copy is taken before trusting connects, and its later connect succeeds, so it
        // carries the key store setting.
        FileTransfer copy = trusting.copy();
        trusting.connect();
        assertThrows(FileTransferException.class, plain::connect); // not even while another holds its own
        assertTrue(trusting.getDirListing().hasMoreElements());
        copy.connect();
        copy.disconnect();
        trusting.disconnect();
        // plain still fails after both trusting transfers disconnect.
        assertThrows(FileTransferException.class, plain::connect);
    }

    /**
     * Handshakes with the JVM's default SSLContext and returns true on success or false on an
     * SSLException. Other IOExceptions, such as a refused connection, propagate to the caller.
     */
    private static boolean runtimeTrusts(URI server) throws Exception {
        try (SSLSocket socket = (SSLSocket) SSLContext.getDefault().getSocketFactory().createSocket(server.getHost(), server.getPort())) {
            socket.startHandshake();
            return true;
        } catch (SSLException e) {
            return false;
        }
    }

    /** What is written into getOutputStream's pipe is stored from its position on (PipeDownloadThread). */
    @Test
    void thePipeThreadStoresWhatIsWritten() throws Exception {
        WebDavFileTransfer transfer = transfer(dav.url, DavFixture.PASSWORD);
        transfer.connect();
        dav.put("d.txt", "0123456789");
        // Writing at position 0 to a new file stores the whole text.
        pipe(transfer, "p.txt", 0, "piped");
        // Writing "AB" at position 4 replaces bytes 4 and 5 of "0123456789" and keeps the rest,
        // giving "0123AB6789".
        pipe(transfer, "d.txt", 4, "AB");
        assertEquals("piped", dav.text("p.txt"));
        assertEquals("0123AB6789", dav.text("d.txt"));
        transfer.disconnect();
    }

    private void pipe(WebDavFileTransfer transfer, String name, long position, String text) throws Exception {
        PipedOutputStream out = new PipedOutputStream();
        // The thread reads from the pipe fed by out and writes to the fixture path plus name.
        Thread thread = new PipeDownloadThread(transfer, dav.path + name, new PipedInputStream(out), position);
        thread.start();
        out.write(text.getBytes(StandardCharsets.UTF_8));
        // Closing out marks the end of the pipe's input so the thread can finish. join then waits
        // at most 30 seconds.
        out.close();
        thread.join(30000);
    }

    /**
     * The masked (empty) strings stop the other jobs before any request: currentPath() strips its
     * empty prefix messages[2] until nothing is left and then fails; makeDir refuses every name for
     * holding the empty separator; a URL is always read as an HttpsURL (messages[23]).
     */
    @Test
    void maskedStringsStopTheOtherJobs(@TempDir Path local) throws Exception {
        WebDavFileTransfer transfer = transfer(dav.url, DavFixture.PASSWORD);
        transfer.connect();
        File upload = Files.writeString(local.resolve("up.txt"), "up").toFile();
        // Points the local side at the temp folder so upload(File) and download have a local
        // folder to work with.
        transfer.setLocalDir(local.toFile());

        assertThrows(StringIndexOutOfBoundsException.class, () -> transfer.setDir("sub"));
        assertThrows(FileTransferException.class, transfer::setDirUp);
        assertThrows(FileTransferException.class, () -> transfer.upload(upload));
        assertThrows(FileTransferException.class, () -> transfer.download("a.txt"));
        assertThrows(StringIndexOutOfBoundsException.class, () -> transfer.renameFile("a.txt", "z.txt"));
        assertThrows(FileTransferException.class, () -> transfer.makeDir("new"));
        assertThrows(FileTransferException.class, () -> transfer.deleteFile("a.txt"));
        assertThrows(StringIndexOutOfBoundsException.class, () -> transfer.deleteDir("sub", true));
        assertThrows(StringIndexOutOfBoundsException.class, () -> transfer.getOutputStream("o.txt", 0, false));
        transfer.mdelete("z*"); // a wildcard pattern, which no name here matches
        transfer.disconnect();
        // After all these calls, a.txt still holds its original bytes and sub/c.txt still exists.
        assertArrayEquals("alpha".getBytes(StandardCharsets.UTF_8), dav.get("a.txt"));
        assertTrue(dav.exists("sub/c.txt"));

        WebDavFileTransfer http = transfer(dav.url.replace("https:", "http:"), DavFixture.PASSWORD);
        assertThrows(FileTransferException.class, http::connect);
    }
}
