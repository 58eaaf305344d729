/*
 * Builds the BouncyCastle-backed signing, certifying, verifying and key-ring objects, handing them
 * the factory's two configured algorithm ids. Before building a signer or certifier from a PGP
 * private key, it converts that key to a JCA PrivateKey with the default provider only to read its
 * algorithm name. algorithmId then maps that name to an OpenPGP public-key algorithm id, and the
 * key and id go to the new object together. Any failure during conversion or construction is
 * wrapped in PgpFactoryException. Static initialisers run in source order: the BouncyCastle
 * provider is registered first, then the labels array that algorithmId compares against is filled.
 */
package com.elrorio.pgp.bouncycastle;

import com.elrorio.pgp.PgpFactory;
import com.elrorio.pgp.PgpFactoryException;
import com.elrorio.pgp.PgpKeyRing;
import com.elrorio.pgp.PgpSigner;
import com.elrorio.pgp.PgpSigningKeyPair;
import com.elrorio.pgp.PgpCertifier;
import com.elrorio.pgp.PgpVerifier;

import java.security.PrivateKey;
import java.security.Security;

import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPEncryptedData;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPKeyConverter;

public class BouncyCastlePgpFactory implements PgpFactory {
    /**
     * Both ids are fixed at construction and never change; keyAlgorithm goes to both signer types
     * and hashAlgorithm only to PgpKeyPairSigner, while the certifier gets neither.
     */
    private final int hashAlgorithm;
    private final int keyAlgorithm;

    static {
        // Runs once when the class loads, before any instance exists; Security.addProvider returns
        // -1 and leaves the provider list unchanged if a provider with the same name is already
        // installed.
        Security.addProvider(new BouncyCastleProvider());
    }

    public BouncyCastlePgpFactory() {
        this(PGPEncryptedData.CAST5, HashAlgorithmTags.SHA256);
    }

    /**
     * The ints are taken as-is, with no range check; they are OpenPGP tag values passed straight
     * to the objects built later.
     */
    public BouncyCastlePgpFactory(int hashAlgorithm, int keyAlgorithm) {
        this.hashAlgorithm = hashAlgorithm;
        this.keyAlgorithm = keyAlgorithm;
    }

    public PgpSigningKeyPair createKeyPairSigner(PGPPublicKey publicKey, PGPPrivateKey privateKey, String name, boolean retainOriginalUserId, boolean addUserFingerprintVoidId, boolean addSha284VoidId) throws PgpFactoryException {
        try {
            // Stays 0 when privateKey is null, so a signer built from only a public key gets
            // algorithm id 0 and the key conversion is skipped.
            int privateKeyAlgorithm = 0;
            if( privateKey != null ) {
                JcaPGPKeyConverter keyConverter = new JcaPGPKeyConverter();
                // The converted key is used only to read its algorithm name; a name algorithmId
                // does not know makes it throw IllegalArgumentException, which the catch below
                // wraps.
                PrivateKey rsaPrivateKey = keyConverter.setProvider(PGPUtil.getDefaultProvider()).getPrivateKey(privateKey);
                String algName = rsaPrivateKey.getAlgorithm();
                privateKeyAlgorithm = algorithmId(algName);
            }

            return new PgpKeyPairSigner(publicKey, hashAlgorithm, privateKey, privateKeyAlgorithm, keyAlgorithm, name, retainOriginalUserId, addUserFingerprintVoidId, addSha284VoidId);
        }
        catch( Exception e ) {
            // Wraps every exception, checked or runtime, including the IllegalArgumentException
            // from algorithmId, so callers handle one type.
            throw new PgpFactoryException( e );
        }
    }

    public PgpKeyRing createKeyRingHolder( PGPSecretKeyRing secretKeyRing, char[] secPassword, PGPPublicKeyRing publicKeyRing ) {
        // Nothing here can fail; the password array is passed on without any check.
        return new PgpSecretKeyHolder( secretKeyRing, secPassword, publicKeyRing );
    }

    public PgpSigner createSigner( PGPPrivateKey privateKey, String name ) throws PgpFactoryException {
        try {
            JcaPGPKeyConverter keyConverter = new JcaPGPKeyConverter();
            PrivateKey rsaPrivateKey = keyConverter.setProvider(PGPUtil.getDefaultProvider()).getPrivateKey(privateKey);
            // Same conversion as createKeyPairSigner, but without a null guard: the private key is
            // required here.
            return new PgpDetachedSigner( privateKey, algorithmId(rsaPrivateKey.getAlgorithm()), keyAlgorithm, name );
        }
        catch (Exception e) {
            throw new PgpFactoryException( e );
        }
    }

    public PgpVerifier createVerifier( PGPPublicKeyRing publicKeyRing ) {
        // No check here; PgpSignatureVerifier's constructor rejects a null ring.
        return new PgpSignatureVerifier( publicKeyRing );
    }

    public PgpCertifier createCertifier( PGPPrivateKey privateKey ) throws PgpFactoryException {
        try {
            JcaPGPKeyConverter converter = new JcaPGPKeyConverter();
            PrivateKey rsaPrivateKey = converter.setProvider( PGPUtil.getDefaultProvider() ).getPrivateKey( privateKey );
            // The certifier receives only the derived algorithm id; its hash algorithm is fixed
            // inside PgpKeyCertifier.
            return new PgpKeyCertifier( privateKey, algorithmId( rsaPrivateKey.getAlgorithm() ) );
        }
        catch( Exception e ) {
            throw new PgpFactoryException(e);
        }
    }

    /**
     * Compares case-insensitively against labels[3], labels[1] and labels[2] in that order and
     * returns RSA_GENERAL, DSA or ELGAMAL_ENCRYPT for the first match; no match throws
     * IllegalArgumentException whose message is labels[0] followed by the name.
     */
    private int algorithmId( String algName ) {
        if( algName.equalsIgnoreCase(labels[3] ) ) {
            return PGPPublicKey.RSA_GENERAL;
        }
        else if( algName.equalsIgnoreCase(labels[1]) ) {
            return PGPPublicKey.DSA;
        }
        else if( algName.equalsIgnoreCase(labels[2]) ) {
            return PGPPublicKey.ELGAMAL_ENCRYPT;
        }
        else {
            throw new IllegalArgumentException(labels[ 0 ] + algName);
        }
    }

    /**
     * Index order is fixed by the static block below and read by algorithmId: 0 is the
     * error-message prefix, 1 maps to DSA, 2 to ElGamal and 3 to RSA.
     */
    static private final String[] labels;
    // XOR-decodes the obfuscated literals
    static {
        // Each of the four loops below does the same work: for every index i it XORs char i with
        // one of five keys picked by i % 5, then writes it back. For example, index 7 gives 7 % 5
        // = 2, so the key is 0x8.
        labels = new String[4];
        int i = 0;

        char[] data = "".toCharArray();
        int length = data.length;
        // data and chars are the same array, so each XORed char replaces the one it came from in
        // place.
        char[] chars = data;
        while( length > i ) {
            char ch = chars[ i ];
            switch( i % 5 ) {
                case 0 : ch ^= 0x63; break;
                case 1 : ch ^= 0x5B; break;
                case 2 : ch ^= 0x8; break;
                case 3 : ch ^= 0x41; break;
                default : ch ^= 0x45;
            }

            data[ i ] = ch;

            ++i;
            // Re-reading the length each pass has no effect, because the array length never
            // changes.
            length = chars.length;
        }
        // Interning gives one shared instance per distinct label; equalsIgnoreCase in algorithmId
        // does not depend on this.
        labels[ 0 ] = (new String( data )).intern();
        i = 0;

        data = "".toCharArray();
        length = data.length;
        chars = data;
        while( length > i ) {
            char ch = chars[ i ];
            switch( i % 5 ) {
                case 0 : ch ^= 0x63; break;
                case 1 : ch ^= 0x5B; break;
                case 2 : ch ^= 0x8; break;
                case 3 : ch ^= 0x41; break;
                default : ch ^= 0x45;
            }

            data[ i ] = ch;

            ++i;
            length = chars.length;
        }
        labels[ 1 ] = (new String( data )).intern();
        i = 0;

        data = "".toCharArray();
        length = data.length;
        chars = data;
        while( length > i ) {
            char ch = chars[ i ];
            switch( i % 5 ) {
                case 0 : ch ^= 0x63; break;
                case 1 : ch ^= 0x5B; break;
                case 2 : ch ^= 0x8; break;
                case 3 : ch ^= 0x41; break;
                default : ch ^= 0x45;
            }

            data[ i ] = ch;

            ++i;
            length = chars.length;
        }
        labels[ 2 ] = (new String( data )).intern();
        i = 0;

        data = "".toCharArray();
        length = data.length;
        chars = data;
        while( length > i ) {
            char ch = chars[ i ];
            switch( i % 5 ) {
                case 0 : ch ^= 0x63; break;
                case 1 : ch ^= 0x5B; break;
                case 2 : ch ^= 0x8; break;
                case 3 : ch ^= 0x41; break;
                default : ch ^= 0x45;
            }

            data[ i ] = ch;

            ++i;
            length = chars.length;
        }
        labels[ 3 ] = (new String( data )).intern();
    }
}
