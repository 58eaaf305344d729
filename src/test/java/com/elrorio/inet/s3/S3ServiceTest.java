/*
 * Each test gets an S3Service from service() and, where it needs one, a fresh bucket from
 * S3Fixture.bucket filled with key/content pairs. The first test pins down which keys listObjects
 * returns for a prefix and a depth. The second covers copy, metadata, existence, clearing and two
 * failures. The last checks PathUtil.stripPrefix on plain strings.
 */
package com.elrorio.inet.s3;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.elrorio.filetransfer.S3Fixture;

/** The rules of S3Service's commands that S3FileTransfer rests on, against the server of {@link S3Fixture}. */
class S3ServiceTest {

    private static S3Service service() throws Exception {
        S3Service service = new S3Service(S3Fixture.ACCESS_KEY, S3Fixture.SECRET_KEY);
        // Commands go through the fixture's client, so they reach the S3Fixture server.
        service.setClient(S3Fixture.client());
        return service;
    }

    private static List<String> keys(List<S3ObjectSummary> summaries) {
        List<String> keys = new ArrayList<>();
        for (S3ObjectSummary summary : summaries) {
            keys.add(summary.getKey());
        }
        return keys;
    }

    @Test
    void aListingKeepsTheKeysUnderThePathDownToTheLevelsAsked() throws Exception {
        // Arguments alternate key and content: five objects, with "d/" an empty folder marker.
        String bucket = S3Fixture.bucket("a.txt", "a", "d/", "", "d/b.txt", "b", "d/e/c.txt", "c", "da.txt", "x");
        S3Service service = service();
        // Depth 1 at the top keeps the keys with no slash and the marker "d/", but drops d/b.txt
        // and d/e/c.txt.
        assertEquals(List.of("a.txt", "d/", "da.txt"), keys(service.listObjects(bucket, "", 1)));
        // With no depth, every key under "d/" comes back at any depth, the marker included;
        // "da.txt" shares the letter but not the "d/" prefix.
        assertEquals(List.of("d/", "d/b.txt", "d/e/c.txt"), keys(service.listObjects(bucket, "d/")));
        // Depth counts levels below the prefix: d/b.txt is one level down and kept, d/e/c.txt is
        // two levels down and dropped.
        assertEquals(List.of("d/", "d/b.txt"), keys(service.listObjects(bucket, "d/", 1)));
        // A null prefix lists from the bucket's top, like ""; depth 2 reaches d/b.txt but not
        // d/e/c.txt.
        assertEquals(List.of("a.txt", "d/", "d/b.txt", "da.txt"), keys(service.listObjects(bucket, null, 2)));
    }

    @Test
    void objectsAreCopiedFoundAndClearedAndAMissingBucketFails() throws Exception {
        String bucket = S3Fixture.bucket("a.txt", "alpha");
        S3Service service = service();
        service.copyObject(bucket, "a.txt", "b.txt");
        // "alpha" is 5 bytes, so the copy has the source's content length.
        assertEquals(5, service.getObjectMetadata(bucket, "b.txt").getContentLength());
        assertTrue(service.doesObjectExist(bucket, "b.txt"));
        service.clearBucket(bucket);
        assertFalse(service.doesObjectExist(bucket, "a.txt"));
        assertEquals(List.of(), service.listObjects(bucket, ""));
        // The nanoTime suffix gives a bucket name that no test created.
        assertThrows(S3Exception.class, () -> service.listObjects("missing" + System.nanoTime(), ""));
        assertEquals("Unknown ACL: everyone", assertThrows(S3Exception.class,
                () -> service.setObjectAcl(bucket, "everyone")).getMessage());
    }

    /** The prefix is taken off the start only: at a bucket's top (no prefix) the key stays whole. */
    @Test
    void stripPrefixMakesAKeyRelativeToItsFolder() {
        assertEquals("/a/b.txt", PathUtil.stripPrefix("a/b.txt", ""));
        assertEquals("/b.txt", PathUtil.stripPrefix("a/b.txt", "a"));
        // Only the leading "a/b" is taken off; the later "a" in "c/a/d" stays.
        assertEquals("/c/a/d", PathUtil.stripPrefix("a/b/c/a/d", "a/b"));
        // A folder's own marker key reduces to "/".
        assertEquals("/", PathUtil.stripPrefix("a/", "a"));
    }
}
