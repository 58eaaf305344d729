package org.apache.webdav.lib;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpsURL;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.methods.PutMethod;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import com.elrorio.filetransfer.ConnectionManager;
import com.elrorio.filetransfer.DavFixture;

/** The requests of our WebDAV library replacement against the server of .ci/webdav.sh. */
@Timeout(120)
class WebdavResourceTest {

    private static final ConnectionManager TRUST = new ConnectionManager();

    private DavFixture dav;
    private WebdavResource resource;
    private final List<Long> progress = new ArrayList<>();

    @BeforeAll
    static void trustTheServer() throws Exception {
        if (DavFixture.URL == null) return;
        TRUST.setKeyStore(DavFixture.trustStore());
        TRUST.acquire("127.0.0.1");
    }

    @AfterAll
    static void endTrust() {
        TRUST.release("127.0.0.1");
    }

    @BeforeEach
    void open() throws Exception {
        dav = DavFixture.create().put("a.txt", "alpha").mkcol("sub");
        resource = new WebdavResource(url(DavFixture.PASSWORD));
        resource.addWebdavListener(e -> progress.add(e.getBytes()));
    }

    @AfterEach
    void close() throws Exception {
        if (resource != null) resource.close();
        if (dav != null) dav.delete();
    }

    private HttpsURL url(String password) throws URIException {
        HttpsURL url = new HttpsURL(dav.url);
        url.setUserinfo(DavFixture.USER, password);
        return url;
    }

    @Test
    void readsAFolderItsMembersAndMovesAmongThem() throws Exception {
        assertTrue(resource.isCollection());
        assertEquals(dav.path, resource.getPath());
        List<String> members = new ArrayList<>();
        for (WebdavResource member : resource.listWebdavResources())
            members.add(member.getName() + (member.isCollection() ? "/" : " " + member.getGetContentLength()));
        members.sort(null);
        assertEquals(List.of("a.txt 5", "sub/"), members);

        WebdavResources children = resource.getChildResources();
        assertEquals(5, children.getResource("a.txt").getGetContentLength());
        assertTrue(children.getResource(dav.path + "sub").isCollection());
        assertNull(children.getResource("none"));
        Vector basic = resource.listBasic();
        assertEquals(2, basic.size());
        for (Object entry : basic) {
            String[] fields = (String[]) entry;
            assertTrue(Arrays.asList("a.txt", "sub").contains(fields[fields.length - 1]));
        }

        resource.setPath(dav.path + "sub/");
        assertEquals("sub", resource.getName());
        HttpException missing = assertThrows(HttpException.class, () -> resource.setPath(dav.path + "none/"));
        assertTrue(missing.getMessage().contains("404"), missing.getMessage());
        assertEquals(dav.path + "sub/", resource.getPath());
    }

    @Test
    void aWrongPasswordOrNoHostIsRefused() {
        HttpException refused = assertThrows(HttpException.class, () -> new WebdavResource(url("wrong")));
        assertTrue(refused.getMessage().contains("401"), refused.getMessage());
        assertThrows(URIException.class, () -> new WebdavResource(new HttpsURL("")));
    }

    @Test
    void putsGetsMakesMovesAndDeletes(@TempDir Path local) throws Exception {
        assertTrue(resource.putMethod("b.txt", "bravo".getBytes(StandardCharsets.UTF_8)));
        assertTrue(resource.putMethod("sub/s.txt", new ByteArrayInputStream("streamed".getBytes(StandardCharsets.UTF_8))));
        assertEquals("bravo", dav.text("b.txt"));
        assertEquals("streamed", dav.text("sub/s.txt"));
        assertEquals(List.of(), progress);

        File source = Files.writeString(local.resolve("src.txt"), "0123456789").toFile();
        assertTrue(resource.putMethod(dav.path + "r.txt", source, 0, 9, 10));
        assertTrue(resource.putMethod("r.txt", Files.writeString(local.resolve("x"), "....XY....").toFile(), 4, 5, 10));
        assertEquals("0123XY6789", dav.text("r.txt"));
        assertEquals(List.of(10L, 6L), progress);

        File copy = local.resolve("copy.txt").toFile();
        assertTrue(resource.getMethod("r.txt", copy));
        assertArrayEquals(dav.get("r.txt"), Files.readAllBytes(copy.toPath()));
        Files.writeString(copy.toPath(), "abcdefghij");
        assertTrue(resource.getMethod("r.txt", copy, 6, 9, 10));
        assertEquals("abcdef6789", Files.readString(copy.toPath()));
        try (InputStream in = resource.getMethodData("r.txt", 3)) {
            assertEquals("3XY6789", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }

        assertTrue(resource.mkcolMethod("made"));
        assertFalse(resource.mkcolMethod("made"));
        assertEquals(405, resource.getStatusCode());
        assertTrue(resource.moveMethod("b.txt", dav.path + "made/moved b.txt"));
        assertEquals("bravo", dav.text("made/moved%20b.txt"));
        assertTrue(resource.deleteMethod("made/moved b.txt"));
        assertTrue(resource.deleteMethod("sub"));
        assertFalse(dav.exists("sub/s.txt"));
        assertFalse(resource.deleteMethod("sub"));
        assertEquals(404, resource.getStatusCode());
        assertFalse(resource.getMethod("none", copy));
        assertThrows(HttpException.class, () -> resource.getMethodData("none", 0));
    }

    /** WebDavFileTransfer's uploads: its own PutMethod, with progress, through the resource's session. */
    @Test
    void aPutMethodReportsItsBytesAndStopsWhenInterrupted() throws Exception {
        byte[] data = new byte[3 << 20];
        Arrays.fill(data, (byte) 'x');
        List<Long> sent = new ArrayList<>();
        PutMethod put = new PutMethod(dav.url + "big.bin");
        put.setRequestContentLength(-1);
        put.setRequestBody(new ByteArrayInputStream(data));
        put.addProgressListener(e -> sent.add(e.getBytes()));
        assertEquals(201, resource.executeHttpRequestMethod(resource.retrieveSessionInstance(), put));
        assertEquals(data.length, sent.get(sent.size() - 1));
        assertEquals(data.length, dav.get("big.bin").length);

        PutMethod stopped = new PutMethod(dav.url + "stopped.bin");
        stopped.setRequestContentLength(-1);
        stopped.setRequestBody(new ByteArrayInputStream(data));
        stopped.addProgressListener(e -> stopped.interrupt());
        // the served library ends a request whose connection was closed under it with an error
        assertThrows(Exception.class, () -> resource.executeHttpRequestMethod(resource.retrieveSessionInstance(), stopped));
        assertFalse(dav.exists("stopped.bin"));

        resource.addWebdavListener(e -> resource.interrupt());
        assertThrows(IOException.class, () -> resource.getMethod("big.bin", File.createTempFile("big", ".bin")));
    }
}
