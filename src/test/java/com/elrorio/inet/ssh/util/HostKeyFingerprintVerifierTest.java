/*
 * Checks that HostKeyFingerprintVerifier accepts a host key only when its fingerprint is stored
 * for that exact address in SshHostKeys, and that OpenSSHFingerprintFormatter produces the same
 * MD5 fingerprint that ssh-keygen prints. The first test uses fixed byte strings in memory. The
 * second generates a real RSA key in a temporary folder and is skipped where /usr/bin/ssh-keygen
 * cannot be run.
 */
package com.elrorio.inet.ssh.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HostKeyFingerprintVerifierTest {

    /**
     * These are plain ASCII bytes rather than a real key encoding; verification compares only
     * their fingerprints, as the first test shows.
     */
    private static final byte[] KEY = "ssh-dss known key blob".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] OTHER = "ssh-dss other key blob".getBytes(StandardCharsets.US_ASCII);

    @Test
    void acceptsAKnownKeyAndRejectsAnother() throws Exception {
        InetAddress host = InetAddress.getByName("127.0.0.1");
        SshHostKeys known = new SshHostKeys();
        known.addKey(host, new OpenSSHFingerprintFormatter().format(KEY));
        HostKeyFingerprintVerifier verifier = new HostKeyFingerprintVerifier(known);

        // Passes without an exception because KEY's fingerprint is stored for this address.
        verifier.verify(host, KEY);
        assertThrows(VerificationException.class, () -> verifier.verify(host, OTHER));
        // The same key at another loopback address is rejected, so stored fingerprints are bound
        // to the address they were added for.
        assertThrows(VerificationException.class,
                     () -> verifier.verify(InetAddress.getByName("127.0.0.2"), KEY));
        // a key that a copy of the store learns is not known to the original
        new SshHostKeys(known).addKey(host, new OpenSSHFingerprintFormatter().format(OTHER));
        assertThrows(VerificationException.class, () -> verifier.verify(host, OTHER));
    }

    @Test
    void fingerprintIsTheOneSshKeygenShows(@TempDir Path dir) throws Exception {
        // assumeTrue marks the test as skipped, not failed, when ssh-keygen is absent.
        assumeTrue(new File("/usr/bin/ssh-keygen").canExecute());
        Path key = dir.resolve("k");
        // -N "" sets an empty passphrase and -f names the output, so k and k.pub are written
        // without any prompt.
        run("ssh-keygen", "-q", "-t", "rsa", "-b", "1024", "-N", "", "-f", key.toString());
        // A public key line is "type base64 comment", so field 1 is the base64 key blob.
        String blob = new String(Files.readAllBytes(dir.resolve("k.pub")), StandardCharsets.US_ASCII).split(" ")[1];
        Path listing = dir.resolve("l");
        new ProcessBuilder("ssh-keygen", "-l", "-E", "md5", "-f", key + ".pub")
            .redirectOutput(listing.toFile()).start().waitFor();
        // With -l -E md5 the line reads "bits MD5:hex... comment (type)", so field 1 is the
        // prefixed fingerprint.
        String shown = new String(Files.readAllBytes(listing), StandardCharsets.US_ASCII).split(" ")[1];

        // The formatter's output carries no "MD5:" prefix, so the prefix is added here to match
        // ssh-keygen.
        assertEquals(shown, "MD5:" + new OpenSSHFingerprintFormatter().format(Base64.getDecoder().decode(blob)));
    }

    private static void run(String... command) throws Exception {
        // inheritIO sends ssh-keygen's output to the test log; a nonzero exit code fails the test.
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }
}
