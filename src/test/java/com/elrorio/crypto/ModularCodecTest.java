/*
 * Tests ModularCodec with an RSA key pair made once for the class: a short text encoded with the
 * public exponent comes back with the private one, and a codec built with 4 is expected not to
 * give the text back.
 */
package com.elrorio.crypto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.KeyPair;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ModularCodecTest {

    private static RsaKey publicKey;

    private static RsaKey privateKey;

    @BeforeAll
    static void makeKeys() throws Exception {
        // Generated once, in BeforeAll, and only read by the tests.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        BigInteger modulus = ((RSAPublicKey) pair.getPublic()).getModulus();
        // Both RsaKey objects share the modulus: the public one holds the public exponent, the
        // private one the private exponent, as RSA pairs them.
        publicKey = new RsaKey(((RSAPublicKey) pair.getPublic()).getPublicExponent(), modulus);
        privateKey = new RsaKey(((RSAPrivateKey) pair.getPrivate()).getPrivateExponent(), modulus);
    }

    @Test
    void roundTripsOneBlock() {
        ModularCodec codec = ModularCodec.createDefault();
        String encoded = codec.encode("hiddentext", publicKey);
        // Encoded output must differ from the text, and decoding with the matching private key
        // restores it.
        assertNotEquals("hiddentext", encoded);
        assertEquals("hiddentext", codec.decode(encoded, privateKey));
    }

    // The block separator is a masked string, so blocks run together and don't come apart.
    @Test
    void textLongerThanOneBlockDoesNotRoundTrip() {
        ModularCodec codec = new ModularCodec(4);
        assertNotEquals("hiddentext", codec.decode(codec.encode("hiddentext", publicKey), privateKey));
    }
}
