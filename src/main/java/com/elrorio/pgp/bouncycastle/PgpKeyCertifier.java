/*
 * Adds a positive certification, made with the held private key, to the first user ID of a given
 * public key and returns the key carrying that signature. Each call builds a fresh generator from
 * SHA-256, the key algorithm id given at construction and providerName for both signing and
 * digest, with an empty hashed-subpacket vector. Any failure, including a key with no user IDs, is
 * wrapped in PgpCertificationException.
 */
package com.elrorio.pgp.bouncycastle;

import com.elrorio.pgp.PgpCertificationException;
import com.elrorio.pgp.PgpCertifier;
import com.elrorio.util.Preconditions;

import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.PGPSignatureSubpacketGenerator;
import org.bouncycastle.openpgp.PGPSignatureSubpacketVector;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPContentSignerBuilder;

public class PgpKeyCertifier implements PgpCertifier {
    static private final String providerName;
    private final PGPPrivateKey privateKey;
    private final int keyAlgorithm;

    public PgpKeyCertifier( PGPPrivateKey privateKey, int keyAlgorithm ) {
        // A null key is rejected at construction, so certify never runs without one.
        Preconditions.checkNotNull( privateKey );

        this.privateKey = privateKey;
        this.keyAlgorithm = keyAlgorithm;
    }

    public PGPPublicKey certify( PGPPublicKey publicKey ) throws PgpCertificationException {
        try {
            PGPSignatureGenerator generator = createSignatureGenerator();

            // Only the first user ID is certified; a key with no user IDs makes next() throw
            // NoSuchElementException, which the catch below wraps.
            String userId = publicKey.getUserIDs().next().toString();
            PGPSignature signature = generator.generateCertification( userId, publicKey );

            // addCertification is static and returns a key carrying the new signature, so callers
            // must use the returned key.
            return PGPPublicKey.addCertification( publicKey, userId, signature );
        }
        catch( Exception e ) {
            throw new PgpCertificationException( e );
        }
    }

    private PGPSignatureGenerator createSignatureGenerator() throws Exception {
        // The hash is always SHA-256 here, whatever the factory was configured with.
        JcaPGPContentSignerBuilder contentSignerBuilder = new JcaPGPContentSignerBuilder( keyAlgorithm, HashAlgorithmTags.SHA256 )
                .setProvider( providerName )
                .setDigestProvider( providerName );

        PGPSignatureGenerator generator = new PGPSignatureGenerator( contentSignerBuilder );
        // POSITIVE_CERTIFICATION records that the signer has verified the user ID belongs to the
        // key holder.
        generator.init( PGPSignature.POSITIVE_CERTIFICATION, privateKey );
        // Subpackets are set explicitly to an empty vector rather than left unset.
        generator.setHashedSubpackets( emptyHashedSubpackets() );
        return generator;
    }

    private PGPSignatureSubpacketVector emptyHashedSubpackets() {
        PGPSignatureSubpacketGenerator subpacketGenerator = new PGPSignatureSubpacketGenerator();
        return subpacketGenerator.generate();
    }

    // XOR-decodes the obfuscated literal
    static {
        int i = 0;

        // XORs each char in place with one of five keys chosen by index % 5, e.g. index 4 uses
        // 0x28, then interns the result as providerName.
        char[] data = "".toCharArray();
        int length = data.length;
        char[] chars = data;
        while( length > i ) {
            char ch = chars[ i ];
            switch( i % 5 ) {
                case 0 : ch ^= 0x20; break;
                case 1 : ch ^= 0x7A; break;
                case 2 : ch ^= 0x24; break;
                case 3 : ch ^= 0x47; break;
                default : ch ^= 0x28;
            }

            data[ i ] = ch;

            ++i;
            length = chars.length;
        }
        providerName = (new String( data )).intern();
    }
}
