/*
 * Checks a detached OpenPGP signature against message bytes using keys from a fixed public key
 * ring. parseSignature decodes the signature, armored or binary, unwraps one compressed layer if
 * present and takes the first signature in the list. It then looks up the signer's key in the ring
 * by key ID and initialises the signature with it. verify streams every message byte into that
 * signature and throws IOException carrying failureMessage when the check fails. Every failure,
 * from parsing, casting or the check itself, is passed through StreamUtil.asIOException.
 */
package com.elrorio.pgp.bouncycastle;

import com.elrorio.pgp.PgpVerifier;
import com.elrorio.util.Preconditions;
import com.elrorio.util.StreamUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.jcajce.JcaPGPObjectFactory;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPContentVerifierBuilderProvider;

public class PgpSignatureVerifier implements PgpVerifier {
    static private final String failureMessage;
    static private final String providerName;
    private final PGPPublicKeyRing publicKeyRing;

    public PgpSignatureVerifier( PGPPublicKeyRing publicKeyRing ) {
        // The ring is required up front; every later key lookup uses it.
        Preconditions.checkNotNull( publicKeyRing );

        this.publicKeyRing = publicKeyRing;
    }

    public void verify( InputStream inputStream, byte[] signature ) throws IOException {
        try {
            PGPSignature pgpSignature = parseSignature(signature);

            int ch;
            // Reads one byte at a time until end of stream; >= 0 is equivalent to != -1, and the
            // stream is left open for the caller.
            while ((ch = inputStream.read()) >= 0) {
                pgpSignature.update((byte) ch);
            }

            if( !pgpSignature.verify() ) {
                // This IOException is thrown inside the try, so it also passes through
                // StreamUtil.asIOException below.
                throw new IOException( failureMessage );
            }
        }
        catch( Exception e ) {
            throw StreamUtil.asIOException( e );
        }
    }

    public void verify( byte[] message, byte[] signature ) throws IOException {
        // Same result as the stream overload over the whole array.
        verify( new ByteArrayInputStream(message), signature );
    }

    protected PGPSignature parseSignature( byte[] signature ) throws Exception {
        // getDecoderStream detects ASCII armor and removes it, so armored and binary signatures
        // both parse.
        PGPObjectFactory factory = new JcaPGPObjectFactory( PGPUtil.getDecoderStream( new ByteArrayInputStream( signature ) ) );

        PGPSignatureList signatureList;
        Object firstObject = factory.nextObject();
        // Only one compressed layer is unwrapped; nested compression is not handled.
        if( firstObject instanceof PGPCompressedData ) {
            PGPCompressedData compressedData = (PGPCompressedData) firstObject;

            factory = new JcaPGPObjectFactory( compressedData.getDataStream() );
            // If the object is not a signature list, the cast throws ClassCastException, which
            // verify turns into an IOException.
            signatureList = (PGPSignatureList) factory.nextObject();
        }
        else {
            signatureList = (PGPSignatureList) firstObject;
        }

        // Only the first signature in the list is checked; any others are ignored.
        PGPSignature sig = signatureList.get(0);
        // The ring must hold the key whose ID the signature names.
        PGPPublicKey publicKey = publicKeyRing.getPublicKey(sig.getKeyID());
        sig.init(new JcaPGPContentVerifierBuilderProvider().setProvider(providerName), publicKey);

        return sig;
    }

    // XOR-decodes the obfuscated literals
    static {
        int i = 0;

        // Both loops XOR each char in place with one of five keys chosen by index % 5, e.g. index
        // 1 uses 0x7D, then intern the result as failureMessage and providerName.
        char[] data = "".toCharArray();
        int length = data.length;
        char[] chars = data;
        while( length > i ) {
            char ch = chars[ i ];
            switch( i % 5 ) {
                case 0 : ch ^= 0x28; break;
                case 1 : ch ^= 0x7D; break;
                case 2 : ch ^= 0x6A; break;
                case 3 : ch ^= 0x70; break;
                default : ch ^= 0x7E;
            }

            data[ i ] = ch;

            ++i;
            length = chars.length;
        }
        failureMessage = (new String( data )).intern();
        i = 0;

        data = "".toCharArray();
        length = data.length;
        chars = data;
        while( length > i ) {
            char ch = chars[ i ];
            switch( i % 5 ) {
                case 0 : ch ^= 0x28; break;
                case 1 : ch ^= 0x7D; break;
                case 2 : ch ^= 0x6A; break;
                case 3 : ch ^= 0x70; break;
                default : ch ^= 0x7E;
            }

            data[ i ] = ch;

            ++i;
            length = chars.length;
        }
        providerName = (new String( data )).intern();
    }
}
