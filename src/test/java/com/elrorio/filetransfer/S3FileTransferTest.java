/*
 * Runs S3FileTransfer end to end against a live S3-compatible server provided by S3Fixture. The
 * tests cover connecting, listing buckets and key prefixes, resolving paths, making buckets,
 * uploading, downloading, deleting, renaming and reading object facts. Every transfer comes from
 * transfer(), which records it in opened so the @AfterEach hook disconnects it. transfer() also
 * attaches a proxy listener that appends each callback's method name to events, so tests can check
 * which callbacks fired and in what order. A transfer starts at the root, where the listing holds
 * buckets, and setDir moves into a bucket and then into its prefixes.
 */
package com.elrorio.filetransfer;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import com.amazonaws.services.s3.model.Region;

/**
 * S3FileTransfer against the S3-compatible server of {@link S3Fixture}, made as the program's
 * S3TransferFactory makes it: the access key, the secret key, the endpoint as host name.
 */
@Timeout(120)
class S3FileTransferTest {

    /**
     * JUnit supplies a fresh temporary folder for each test, and it serves as the local side of
     * every transfer.
     */
    @TempDir
    Path local;

    /**
     * Holds every transfer a test builds, copies included, so teardown reaches them even when a
     * test fails partway through. The copy-on-write lists let listener callbacks from other
     * threads append without locking while the test thread reads.
     */
    private final List<S3FileTransfer> opened = new CopyOnWriteArrayList<>();
    /**
     * Holds listener method names in call order. Tests compare this list exactly, as in
     * ["connected", "disconnected"], or check that it contains given names.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    /**
     * Builds an unconnected transfer aimed at the fixture endpoint and the temp folder. The secret
     * key is a parameter so a test can pass a wrong one.
     */
    private S3FileTransfer transfer(String secretKey) throws Exception {
        S3FileTransfer transfer = new S3FileTransfer(S3Fixture.ACCESS_KEY, secretKey);
        transfer.setHostname(S3Fixture.endpoint());
        transfer.setLocalDir(local.toFile());
        // The proxy implements FileTransferErrorListener, so it also receives error callbacks such
        // as onFileError. The expression "add(...) ? null : null" runs add for its side effect and
        // yields null either way, which is the value a proxied void method returns.
        transfer.addFileTransferListener((FileTransferListener) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {FileTransferErrorListener.class},
                (proxy, method, args) -> events.add(method.getName()) ? null : null));
        // The transfer is registered before any connect, so one whose connect later fails is still
        // disconnected after the test.
        opened.add(transfer);
        return transfer;
    }

    /** @return a connected transfer, in the bucket where one is named */
    private S3FileTransfer connected(String bucket) throws Exception {
        // The transfer connects before it enters the bucket. With a null bucket it stays at the
        // root, where getDir returns "".
        S3FileTransfer transfer = transfer(S3Fixture.SECRET_KEY);
        transfer.connect();
        if (bucket != null) {
            transfer.setDir(bucket);
        }
        return transfer;
    }

    /**
     * This also disconnects transfers the test body already disconnected, so disconnect is called
     * twice on those.
     */
    @AfterEach
    void disconnect() throws Exception {
        for (S3FileTransfer transfer : opened) {
            transfer.disconnect();
        }
    }

    /**
     * Renders each entry as "name/" for a folder or "name:size" for a file, so a five-byte a.txt
     * becomes "a.txt:5". The list keeps getListing's order, which the tests compare exactly.
     */
    private static List<String> names(S3FileTransfer transfer) throws Exception {
        List<String> names = new ArrayList<>();
        for (Object each : transfer.getListing()) {
            FileEntry entry = (FileEntry) each;
            names.add(entry.getName() + (entry.isDirectory() ? "/" : ":" + entry.getSize()));
        }
        return names;
    }

    /**
     * Follows getCause down to the innermost throwable, and an exception with no cause is its own
     * root. For example, a FileTransferException wrapping a NullPointerException yields the
     * NullPointerException.
     */
    private static Throwable root(Throwable e) {
        return e.getCause() == null ? e : root(e.getCause());
    }

    @Test
    void connectsWithTheKeysAndListsTheBuckets() throws Exception {
        // The bucket is created before connecting, so the root listing must show it as "bucket/".
        String bucket = S3Fixture.bucket();
        S3FileTransfer transfer = connected(null);
        assertTrue(transfer.isConnected());
        assertEquals("", transfer.getDir());
        assertTrue(names(transfer).contains(bucket + "/"));
        transfer.disconnect();
        assertFalse(transfer.isConnected());
        // connect and disconnect each fire exactly one callback, and listing fires none.
        assertEquals(List.of("connected", "disconnected"), events);
    }

    /** The region goes to the server as the bucket's location; the test server keeps only its own. */
    @Test
    void makesABucketAtTheRootInTheRegionSet() throws Exception {
        S3FileTransfer transfer = connected(null);
        // The nanoTime suffix keeps bucket names distinct on a server shared across runs.
        String name = "made" + System.nanoTime();
        // The first bucket is made with no region set and the second after US_Standard, and the
        // test expects both to succeed.
        transfer.makeDir(name);
        transfer.setRegion(Region.US_Standard);
        transfer.makeDir(name + "-us");
        assertTrue(names(transfer).containsAll(List.of(name + "/", name + "-us/")));
        transfer.setRegion(Region.EU_Ireland);
        // The server's refusal code reaches the exception message.
        assertTrue(assertThrows(FileTransferException.class, () -> transfer.makeDir(name + "-eu")).getMessage()
                .contains("InvalidLocationConstraint"));
        // A refused create leaves no bucket behind.
        assertFalse(S3Fixture.client().doesBucketExistV2(name + "-eu"));
    }

    /**
     * S3Upload's key-path format (STRINGS[1]) is masked: it formats to "", whose File has no
     * parent, so every upload stops with a NullPointerException before the object is put; and
     * so does a folder's empty object. The threaded folder upload stops at the folder with an error.
     */
    @Test
    void uploadingTwoFilesAndAFolderStopsAtTheMaskedKeyPathFormat() throws Exception {
        String bucket = S3Fixture.bucket();
        Files.write(local.resolve("a.txt"), "alpha".getBytes());
        Files.write(local.resolve("b.txt"), "bravo".getBytes());
        Files.createDirectories(local.resolve("dir"));
        Files.write(local.resolve("dir/c.txt"), "c".getBytes());
        S3FileTransfer transfer = connected(bucket);
        for (String name : new String[] {"a.txt", "b.txt"}) {
            FileTransferException e = assertThrows(FileTransferException.class, () -> transfer.upload(name));
            // root() unwraps the FileTransferException so the type check applies to the innermost
            // cause.
            assertInstanceOf(NullPointerException.class, root(e));
        }
        assertThrows(FileTransferException.class, () -> transfer.makeDir("dir"));
        assertThrows(FileTransferException.class, () -> transfer.uploadDir(local.resolve("dir").toFile()));
        assertEquals(List.of(), S3Fixture.client().listObjects(bucket).getObjectSummaries());
        assertTrue(events.contains("onFileError"));
    }

    @Test
    void listsTheFoldersAndFilesOfABucketAndMovesBetweenThem() throws Exception {
        // S3Fixture.bucket takes alternating key and content pairs. "empty/" with empty content is
        // a folder object, while "sub" shows as a folder only because of the key "sub/c.txt".
        String bucket = S3Fixture.bucket("b.txt", "bravo!", "a.txt", "alpha", "sub/c.txt", "c", "empty/", "");
        S3FileTransfer transfer = connected(bucket);
        assertEquals("/" + bucket + "/", transfer.getDir());
        // Folders come before files, and each group is in name order. The sizes come from the
        // content: "alpha" is 5 bytes and "bravo!" is 6.
        assertEquals(List.of("empty/", "sub/", "a.txt:5", "b.txt:6"), names(transfer));
        transfer.setDir("sub");
        assertEquals("/" + bucket + "/sub/", transfer.getDir());
        assertEquals(List.of("c.txt:1"), names(transfer));
        transfer.setDirUp();
        transfer.setDir("empty");
        // Inside "empty", the folder object "empty/" itself is not listed.
        assertEquals(List.of(), names(transfer));
        transfer.setDirUp();
        // Two steps up from /bucket/empty/ reach the root.
        transfer.setDirUp();
        assertEquals("", transfer.getDir());
    }

    @Test
    void downloadsAFileWhoseBytesMatchOverACopyAsTheDownloadWorkersDo() throws Exception {
        String bucket = S3Fixture.bucket("sub/c.txt", "charlie's bytes");
        // copy() returns a separate transfer that needs its own connect. It goes into opened
        // because transfer() did not build it.
        S3FileTransfer copy = (S3FileTransfer) connected(bucket).copy();
        opened.add(copy);
        copy.connect();
        // The leading slash makes this path absolute from the root, naming the bucket and then the
        // prefix.
        copy.setDir("/" + bucket + "/sub");
        copy.setLocalDir(local.resolve("into").toFile());
        // The local folder "into" does not exist beforehand. download returns the written file,
        // which is the local folder plus the object's name.
        File file = copy.download("c.txt");
        assertEquals("charlie's bytes", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertEquals(local.resolve("into/c.txt").toFile(), file);
        assertTrue(events.contains("download"));
    }

    @Test
    void deletesAnObjectAndAFolderWithAllItHolds() throws Exception {
        // The nested key sub/d/e.txt checks that deleteDirectory removes keys at any depth under
        // the prefix, not only direct children.
        String bucket = S3Fixture.bucket("a.txt", "a", "b.txt", "b", "sub/", "", "sub/c.txt", "c", "sub/d/e.txt", "e");
        S3FileTransfer transfer = connected(bucket);
        transfer.deleteFile("a.txt");
        transfer.deleteDirectory("sub");
        assertEquals(List.of("b.txt:1"), names(transfer));
        assertFalse(S3Fixture.has(bucket, "sub/d/e.txt"));
        // Deleting an object and deleting a folder report through two distinct callbacks.
        assertTrue(events.containsAll(List.of("deleteFile", "deleteDir")));
    }

    @Test
    void aWrongSecretKeyIsRefusedAndADeadEndpointFailsOtherwise() throws Exception {
        // Adding one character to the secret key makes the server refuse the request. connect
        // turns that refusal into an AuthenticationException with a fixed message.
        S3FileTransfer wrong = transfer(S3Fixture.SECRET_KEY + "x");
        FileTransferException e = assertThrows(AuthenticationException.class, wrong::connect);
        assertEquals("Authentication failed", e.getMessage());
        assertFalse(wrong.isConnected());
        S3FileTransfer dead = transfer(S3Fixture.SECRET_KEY);
        // Nothing listens on loopback port 1, so connect fails with a plain FileTransferException
        // rather than the authentication subtype.
        dead.setHostname("http://127.0.0.1:1");
        e = assertThrows(FileTransferException.class, dead::connect);
        assertFalse(e instanceof AuthenticationException);
        // Neither failed connect fires any callback.
        assertEquals(List.of(), events);
    }

    @Test
    void pathsAreFromTheRootWithASlashElseFromTheCurrentFolder() throws Exception {
        // This transfer is never connected, yet setDir and getDir still work.
        S3FileTransfer transfer = transfer(S3Fixture.SECRET_KEY);
        // A relative path at the root starts with the bucket: "bkt/x/y" becomes "/bkt/x/y/".
        transfer.setDir("bkt/x/y");
        assertEquals("/bkt/x/y/", transfer.getDir());
        // ".." drops y, "." is skipped and the trailing slash adds nothing, so /bkt/x/y/ becomes
        // /bkt/x/z/w/.
        transfer.setDir("../z/./w/");
        assertEquals("/bkt/x/z/w/", transfer.getDir());
        transfer.setDir("/other");
        assertEquals("/other/", transfer.getDir());
        // An empty path leaves the current folder as it is.
        transfer.setDir("");
        assertEquals("/other/", transfer.getDir());
        // A lone "/" is the root, which getDir shows as "" rather than "/".
        transfer.setDir("/");
        assertEquals("", transfer.getDir());
        // ".." at the root stays at the root.
        transfer.setDir("..");
        assertEquals("", transfer.getDir());
        // at the root a name is a bucket, not an object
        assertEquals("Not an object in a bucket: a.txt",
                assertThrows(FileTransferException.class, () -> transfer.deleteFile("a.txt")).getMessage());
        // getRecursiveDirectorySize refuses the root.
        assertThrows(FileTransferException.class, () -> transfer.getRecursiveDirectorySize("/"));
    }

    @Test
    void aFolderOrABucketIsDeletedEmptyUnlessRecursively() throws Exception {
        // "full" exists only through its object's key and has no folder object. "hollow/" is a
        // folder object with nothing under it.
        String bucket = S3Fixture.bucket("full/a.txt", "a", "hollow/", "");
        S3FileTransfer transfer = connected(bucket);
        // Without recursion, deleteDir refuses a folder that still holds objects. "hollow" goes
        // because it holds only its own folder object.
        assertThrows(FileTransferException.class, () -> transfer.deleteDir("full"));
        transfer.deleteDir("hollow");
        assertEquals(List.of("full/"), names(transfer));
        transfer.setDir("/");
        // The same rule applies to a bucket at the root, and the recursive overload empties the
        // bucket and then removes it.
        assertThrows(FileTransferException.class, () -> transfer.deleteDir(bucket));
        transfer.deleteDir(bucket, true);
        assertFalse(S3Fixture.client().doesBucketExistV2(bucket));
    }

    @Test
    void aRenameMovesAnObjectOrAFolderWithinItsBucket() throws Exception {
        String bucket = S3Fixture.bucket("a.txt", "a", "dir/", "", "dir/b.txt", "b");
        S3FileTransfer transfer = connected(bucket);
        // Renaming the folder moves both its folder object "dir/" and the key "dir/b.txt" to the
        // new prefix.
        transfer.renameFile("a.txt", "moved.txt");
        transfer.renameFile("dir", "folder");
        assertEquals(List.of("folder/", "moved.txt:1"), names(transfer));
        assertTrue(S3Fixture.has(bucket, "folder/") && S3Fixture.has(bucket, "folder/b.txt"));
        // A target starting with "/" names the bucket "elsewhere", and the rename refuses it.
        assertThrows(FileTransferException.class, () -> transfer.renameFile("moved.txt", "/elsewhere/moved.txt"));
    }

    @Test
    void factsOfObjectsAndFoldersAndFilteredListings() throws Exception {
        // Under sub, c.txt is 1 byte and d/e.txt is 2 bytes.
        String bucket = S3Fixture.bucket("a.txt", "alpha", "b.log", "bravo!", "sub/c.txt", "c", "sub/d/e.txt", "ee");
        S3FileTransfer transfer = connected(bucket);
        Files.write(local.resolve("same.txt"), "alpha".getBytes());
        assertEquals(5, transfer.getFilesize("a.txt"));
        assertNotNull(transfer.getFileTimestamp("/" + bucket + "/b.log"));
        assertTrue(transfer.exists("sub/c.txt"));
        assertFalse(transfer.exists("c.txt"));
        // same.txt holds "alpha", the same bytes as a.txt, so it matches a.txt but not b.log.
        assertTrue(transfer.sameChecksum(local.resolve("same.txt").toFile(), "a.txt"));
        assertFalse(transfer.sameChecksum(local.resolve("same.txt").toFile(), "b.log"));
        // The glob applies only to names in the current folder, so sub/c.txt does not count.
        assertEquals(List.of("a.txt"), Collections.list(transfer.getNameListing("*.txt")));
        // The size covers every object under sub: c.txt (1) plus d/e.txt (2) gives 3.
        assertEquals(3, transfer.getRecursiveDirectorySize("sub"));
        // The list gives full paths from the root, nested objects included.
        assertEquals(List.of("/" + bucket + "/sub/c.txt", "/" + bucket + "/sub/d/e.txt"), transfer.getRemoteFileList("sub"));
        assertThrows(FileTransferException.class, () -> transfer.getFilesize("missing.txt"));
        // setFileTimestamp throws on this transfer.
        assertThrows(FileTransferException.class, () -> transfer.setFileTimestamp("a.txt", new java.util.Date()));
    }
}
