/*
 * Checks Md5Digest against known MD5 answers, through a file via FileDigest, and when the message
 * is fed byte by byte or the digest object is reused after finish and reset.
 */
package com.elrorio.crypto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elrorio.util.HexCodec;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Md5DigestTest {

    // RFC 1321, appendix A.5
    private static final String[][] SUITE = {
        {"", "d41d8cd98f00b204e9800998ecf8427e"},
        {"a", "0cc175b9c0f1b6a831c399e269772661"},
        {"abc", "900150983cd24fb0d6963f7d28e17f72"},
        {"message digest", "f96b697d7cb7938d525a2f31aaf161d0"},
        {"abcdefghijklmnopqrstuvwxyz", "c3fcd3d76192e4007dfb496cca67e13b"},
        {"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789", "d174ab98d277d9f5a5611c2c9f419d9f"},
        {"12345678901234567890123456789012345678901234567890123456789012345678901234567890", "57edf4a22be3c955ac49da2e2107b67a"},
    };

    @Test
    void digestsTheTestSuiteOfRfc1321() {
        Md5Digest digest = Md5Digest.create();
        for (String[] entry : SUITE) {
            // All inputs are ASCII, so each character is one byte; passing the input as the
            // failure message names the entry that broke.
            byte[] hash = digest.digest(entry[0].getBytes(StandardCharsets.US_ASCII));
            assertEquals(entry[1], HexCodec.toHexString(hash, ""), entry[0]);
        }
    }

    @Test
    void digestsAFile(@TempDir Path dir) throws Exception {
        // Entry 6 is 80 digits, longer than one 64-byte MD5 block, so the file path is checked on
        // a multi-block input.
        File file = Files.write(dir.resolve("suite.txt"), SUITE[6][0].getBytes(StandardCharsets.US_ASCII)).toFile();
        assertEquals(SUITE[6][1], FileDigest.digestFileToString(file, Md5Digest.create()));
    }

    @Test
    void byteWiseInputAndReuseGiveTheSameHash() {
        byte[] message = SUITE[5][0].getBytes(StandardCharsets.US_ASCII);
        Md5Digest digest = new Md5Digest();
        // digest must leave the object ready for the byte-wise run below, which has to give the
        // same hash.
        byte[] first = digest.digest(message);
        for (byte b : message) {
            digest.update(b);
        }
        assertArrayEquals(first, digest.finish());
        // These bytes are thrown away by reset, so the next digest starts clean and matches the
        // first.
        digest.update(new byte[] {1, 2, 3});
        digest.reset();
        assertArrayEquals(first, digest.digest(message));
    }
}
