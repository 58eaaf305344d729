/*
 * Produces a detached OpenPGP binary-document signature over a stream or byte array. sign builds a
 * generator from the private key and the two algorithm ids, feeds it every input byte, then
 * encodes the finished signature, optionally ASCII-armored, into a byte array. When userId is
 * non-null, a non-critical signer-user-ID subpacket goes into the hashed area. The three protected
 * steps can be overridden but must keep this order: the generator is initialised before update,
 * and update comes before generate. providerName is set once by the static block and used for both
 * signing and digesting.
 */
package com.elrorio.pgp.bouncycastle;

import com.elrorio.pgp.PgpSigner;
import com.elrorio.util.Preconditions;
import com.elrorio.util.StreamUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.BCPGOutputStream;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.PGPSignatureSubpacketGenerator;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPContentSignerBuilder;

public class PgpDetachedSigner implements PgpSigner {
    static private final String providerName;
    private final PGPPrivateKey privateKey;
    private final int keyAlgorithm;
    private final int hashAlgorithm;
    private final String userId;

    public PgpDetachedSigner( PGPPrivateKey privateKey, int keyAlgorithm, int hashAlgorithm, String userId ) {
        // A null key is rejected at construction rather than on the first sign call.
        Preconditions.checkNotNull( privateKey );

        this.privateKey = privateKey;
        this.keyAlgorithm = keyAlgorithm;
        this.hashAlgorithm = hashAlgorithm;
        this.userId = userId;
    }

    public byte[] sign( InputStream inputStream, boolean armored ) throws IOException {
        try {
            // A fresh generator per call keeps calls independent; no signing state is kept between
            // sign invocations.
            PGPSignatureGenerator signatureGenerator = createSignatureGenerator();
            feedStream( inputStream, signatureGenerator );
            return encodeSignature( signatureGenerator, armored );
        }
        catch( Exception e ) {
            // Any failure from the three steps, checked or runtime, reaches the caller as an
            // IOException.
            throw new IOException();
        }
    }

    public byte[] sign( byte[] bytes, boolean armored ) throws IOException {
        // Same result as the stream overload over the whole array.
        return sign(new ByteArrayInputStream(bytes), armored);
    }
    protected PGPSignatureGenerator createSignatureGenerator() throws NoSuchAlgorithmException, NoSuchProviderException, PGPException {

        // One provider name serves both the signature operation and the digest.
        JcaPGPContentSignerBuilder signerBuilder = new JcaPGPContentSignerBuilder( keyAlgorithm, hashAlgorithm )
                .setProvider( providerName )
                .setDigestProvider( providerName );

        PGPSignatureGenerator signatureGenerator = new PGPSignatureGenerator( signerBuilder );

        // init must precede both setting subpackets and update; BINARY_DOCUMENT hashes the bytes
        // unchanged, with no line-ending conversion.
        signatureGenerator.init(PGPSignature.BINARY_DOCUMENT, privateKey);
        if( userId != null ) {
            PGPSignatureSubpacketGenerator spGen = new PGPSignatureSubpacketGenerator();
            // Non-critical, so a verifier that does not understand this subpacket can still accept
            // the signature.
            boolean isCritical = false;
            spGen.setSignerUserID( isCritical, userId );
            signatureGenerator.setHashedSubpackets(spGen.generate());
        }

        return signatureGenerator;
    }

    protected void feedStream( InputStream inputStream, PGPSignatureGenerator signatureGenerator ) throws IOException, SignatureException {
        int ch;
        // Reads one byte at a time until end of stream (-1); the stream is not closed here, so the
        // caller still owns it.
        while( (ch = inputStream.read()) != -1 ) {
            signatureGenerator.update( (byte) ch );
        }
    }

    protected byte[] encodeSignature( PGPSignatureGenerator signatureGenerator, boolean armored ) throws Exception {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // With armored set, the BCPG stream writes through an ArmoredOutputStream; otherwise it
        // writes directly to the byte buffer.
        BCPGOutputStream signatureStream = new BCPGOutputStream( armored ? new ArmoredOutputStream( outputStream ) : outputStream );
        PGPSignature signature = signatureGenerator.generate();

        signature.encode( signatureStream );
        // The buffer is read only after StreamUtil.close, because ArmoredOutputStream writes its
        // closing armor footer on close; reading earlier would give an incomplete armored block.
        StreamUtil.close( signatureStream );

        return outputStream.toByteArray();
    }

    // XOR-decodes the obfuscated literal
    static {
        int i = 0;

        // XORs each char in place with one of five keys chosen by index % 5, e.g. index 3 uses
        // 0x34, then interns the result as providerName.
        char[] data = "".toCharArray();
        int length = data.length;
        char[] chars = data;
        while( length > i ) {
            char ch = chars[ i ];
            switch( i % 5 ) {
                case 0 : ch ^= 0x57; break;
                case 1 : ch ^= 0x14; break;
                case 2 : ch ^= 0x24; break;
                case 3 : ch ^= 0x34; break;
                default : ch ^= 0x75;
            }

            data[ i ] = ch;

            ++i;
            length = chars.length;
        }
        providerName = (new String( data )).intern();
    }
}
