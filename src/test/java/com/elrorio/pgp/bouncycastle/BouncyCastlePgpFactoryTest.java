/*
 * Builds one RSA key pair for the whole class and checks how far each Bouncy Castle PGP job gets
 * before it fails. Creating a signer or certifier through the factory ends in PgpFactoryException,
 * but a verifier is created. Direct detached signing throws IOException and certification throws
 * PgpCertificationException. Verifying a real signature, plain or ZIP-compressed, throws
 * IOException caused by IllegalArgumentException. The signature checked is made by the test itself
 * with Bouncy Castle's own generator.
 */
package com.elrorio.pgp.bouncycastle;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.elrorio.pgp.PgpCertificationException;
import com.elrorio.pgp.PgpFactoryException;
import com.elrorio.pgp.PgpVerifier;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.util.Date;
import java.util.List;

import org.bouncycastle.bcpg.BCPGOutputStream;
import org.bouncycastle.bcpg.CompressionAlgorithmTags;
import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.openpgp.PGPCompressedDataGenerator;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPContentSignerBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPKeyPair;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The algorithm names of the factory and the provider name of the signer, verifier and
 * certifier are masked strings, so each job stops there; these tests hold them at that point.
 */
class BouncyCastlePgpFactoryTest {

    /**
     * The same bytes are signed in sign() and handed to verify, so a verifier that got far enough
     * would accept the signature.
     */
    static final byte[] MESSAGE = "a message".getBytes(StandardCharsets.US_ASCII);

    static PGPKeyPair keys;

    @BeforeAll
    static void makeKeys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A 2048-bit RSA pair; JcaPGPKeyPair wraps it as an RSA_GENERAL OpenPGP key with the
        // current time as its creation time.
        generator.initialize(2048);
        keys = new JcaPGPKeyPair(PGPPublicKey.RSA_GENERAL, generator.generateKeyPair(), new Date());
    }

    @Test
    void factoryStopsAtTheMaskedKeyAlgorithmNames() {
        BouncyCastlePgpFactory factory = new BouncyCastlePgpFactory();

        assertThrows(PgpFactoryException.class, () -> factory.createSigner(keys.getPrivateKey(), "me"));
        assertThrows(PgpFactoryException.class, () -> factory.createCertifier(keys.getPrivateKey()));
        // The key ring holds only this public key, and building the verifier from it does not
        // throw.
        assertNotNull(factory.createVerifier(new PGPPublicKeyRing(List.of(keys.getPublicKey()))));
    }

    @Test
    void signingAndCertifyingStopAtTheMaskedProviderName() {
        // Built directly with RSA_GENERAL and SHA-256, without going through the factory.
        PgpDetachedSigner signer = new PgpDetachedSigner(keys.getPrivateKey(), PGPPublicKey.RSA_GENERAL, HashAlgorithmTags.SHA256, "me");

        assertThrows(IOException.class, () -> signer.sign(MESSAGE, true));
        assertThrows(PgpCertificationException.class,
                () -> new PgpKeyCertifier(keys.getPrivateKey(), PGPPublicKey.RSA_GENERAL).certify(keys.getPublicKey()));
    }

    // Plain and compressed signatures are parsed; then the empty provider name is refused.
    @Test
    void verifierParsesPlainAndCompressedSignaturesThenStopsAtTheMaskedProviderName() throws Exception {
        PgpVerifier verifier = new BouncyCastlePgpFactory().createVerifier(new PGPPublicKeyRing(List.of(keys.getPublicKey())));
        byte[] signature = sign(MESSAGE);
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        // Wrapping the signature in a ZIP compressed-data packet gives the verifier the second
        // input form.
        PGPCompressedDataGenerator generator = new PGPCompressedDataGenerator(CompressionAlgorithmTags.ZIP);
        // Closing the stream completes the compressed packet; without it the copied bytes would be
        // cut short.
        try (OutputStream out = generator.open(compressed)) {
            out.write(signature);
        }

        for (byte[] bytes : new byte[][] {signature, compressed.toByteArray()}) {
            IOException e = assertThrows(IOException.class, () -> verifier.verify(MESSAGE, bytes));
            assertInstanceOf(IllegalArgumentException.class, e.getCause());
        }
    }

    private static byte[] sign(byte[] message) throws Exception {
        // Signs with RSA_GENERAL and SHA-256 through the "BC" provider, using the key pair's
        // public key for the generator.
        PGPSignatureGenerator generator = new PGPSignatureGenerator(new JcaPGPContentSignerBuilder(
                PGPPublicKey.RSA_GENERAL, HashAlgorithmTags.SHA256).setProvider("BC"), keys.getPublicKey());
        // BINARY_DOCUMENT signs the message bytes as they are, with no line-ending changes.
        generator.init(PGPSignature.BINARY_DOCUMENT, keys.getPrivateKey());
        generator.update(message);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encodes the signature packet as raw binary, without ASCII armour.
        generator.generate().encode(new BCPGOutputStream(out));
        return out.toByteArray();
    }
}
