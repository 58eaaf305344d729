package com.elrorio.inet.ssh.transport.keyformat;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;

import org.junit.jupiter.api.Test;

class DSSKeyFormatTest {

    // The signature algorithm, key algorithm and charset names of DSSKeyFormat are
    // masked (empty), so signing and formatting a key the test makes stop there.
    @Test
    void signingAndFormattingStopAtTheMaskedAlgorithmNames() throws Exception {
        // The key pair exists only so the calls get as far as the algorithm lookup.
        KeyPair pair = KeyPairGenerator.getInstance("DSA").generateKeyPair();
        DSSKeyFormat format = new DSSKeyFormat();

        KeyFormatException e = assertThrows(KeyFormatException.class,
                                             () -> format.sign(new byte[] { 1, 2, 3 }, pair.getPrivate()));
        // The lookup of the empty signature algorithm name fails, and that failure is wrapped as
        // the cause.
        assertInstanceOf(NoSuchAlgorithmException.class, e.getCause());
        assertThrows(KeyFormatException.class, () -> format.format(pair.getPublic()));
    }
}
