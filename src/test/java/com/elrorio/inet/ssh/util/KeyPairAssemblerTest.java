/*
 * Checks that KeyPairAssembler.restoreKeyPair turns private key files into working key pairs. A
 * one-time setup runs ssh-keygen and puttygen as external processes, which must be on the PATH.
 * They write RSA and DSA keys into a folder shared by all tests, in the new OpenSSH format, the
 * legacy PEM format and two PPK format versions, some protected by the passphrase "secret" and
 * some not. Each test restores files by name and proves that the pair matches by signing and
 * verifying, or expects a FormatException when the passphrase is wrong.
 */
package com.elrorio.inet.ssh.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.inet.ssh.util.keyreader.FormatException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.Signature;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KeyPairAssemblerTest {

    @TempDir
    static Path dir;

    private final KeyPairAssembler assembler = new KeyPairAssembler();

    @BeforeAll
    static void makeKeys() throws Exception {
        // puttygen is given its passphrases as file paths, so "secret" is written once to this
        // file and passed by path below.
        Files.write(dir.resolve("pass"), "secret".getBytes(StandardCharsets.US_ASCII));
        String pass = dir.resolve("pass").toString();
        keygen("rsa", "secret", "new-rsa");
        keygen("rsa", "secret", "pem-rsa", "-m", "PEM");
        keygen("dsa", "", "new-dsa");
        // Decrypts the encrypted RSA key with the passphrase file and re-encrypts it with the same
        // one; without --ppk-param it takes the format version that the tests call 3.
        run("puttygen", key("new-rsa"), "--old-passphrase", pass, "--new-passphrase", pass,
            "-O", "private", "-o", key("v3-rsa.ppk"));
        // new-dsa has an empty passphrase, so only --new-passphrase is needed; version=2 forces
        // the older PPK format.
        run("puttygen", key("new-dsa"), "--new-passphrase", pass, "--ppk-param", "version=2",
            "-O", "private", "-o", key("v2-dsa.ppk"));
        // No --new-passphrase, so this copy stays unencrypted and is restored with "".
        run("puttygen", key("new-dsa"), "-O", "private", "-o", key("plain-dsa.ppk"));
    }

    @Test
    void restoresOpenSshKeysNewAndLegacyEncryptedOrNot() throws Exception {
        assertMatchingPair(restore("new-rsa", "secret"), "RSA");
        assertMatchingPair(restore("pem-rsa", "secret"), "RSA");
        assertMatchingPair(restore("new-dsa", ""), "DSA");
    }

    @Test
    void restoresPuttyKeysOfVersion3And2EncryptedOrNot() throws Exception {
        assertMatchingPair(restore("v3-rsa.ppk", "secret"), "RSA");
        assertMatchingPair(restore("v2-dsa.ppk", "secret"), "DSA");
        assertMatchingPair(restore("plain-dsa.ppk", ""), "DSA");
    }

    @Test
    void wrongPassphraseIsAFormatException() {
        // Only the four encrypted files are tried; the name doubles as the failure message, so a
        // failure shows which file did not throw.
        for (String name : new String[] { "new-rsa", "pem-rsa", "v3-rsa.ppk", "v2-dsa.ppk" }) {
            assertThrows(FormatException.class, () -> restore(name, "wrong"), name);
        }
    }

    private KeyPair restore(String name, String passphrase) throws Exception {
        return assembler.restoreKeyPair(new File(key(name)), passphrase);
    }

    // the public key verifies what the private key signed
    private static void assertMatchingPair(KeyPair pair, String algorithm) throws Exception {
        assertEquals(algorithm, pair.getPublic().getAlgorithm());
        byte[] data = "data".getBytes(StandardCharsets.US_ASCII);
        // Builds the JCA name "SHA1withRSA" or "SHA1withDSA" from the expected algorithm; if the
        // private key did not belong to the public key, verify would return false.
        Signature signer = Signature.getInstance("SHA1with" + algorithm);
        signer.initSign(pair.getPrivate());
        signer.update(data);
        byte[] signature = signer.sign();
        Signature verifier = Signature.getInstance("SHA1with" + algorithm);
        verifier.initVerify(pair.getPublic());
        verifier.update(data);
        assertTrue(verifier.verify(signature));
    }

    private static void keygen(String type, String passphrase, String name, String... more) throws Exception {
        // -N sets the passphrase, so "" means unencrypted; -C "" leaves the comment empty; extra
        // arguments such as "-m PEM" are appended after these.
        String[] command = { "ssh-keygen", "-q", "-t", type, "-N", passphrase, "-C", "", "-f", key(name) };
        String[] all = new String[command.length + more.length];
        System.arraycopy(command, 0, all, 0, command.length);
        System.arraycopy(more, 0, all, command.length, more.length);
        run(all);
    }

    private static String key(String name) {
        return dir.resolve(name).toString();
    }

    private static void run(String... command) throws Exception {
        // inheritIO sends the tool's output to the test log, and the joined command line becomes
        // the message when the exit code is not 0.
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor(), String.join(" ", command));
    }
}
