package com.elrorio.pgp.bouncycastle;

import com.elrorio.pgp.PgpSigningKeyPair;

import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;

/**
 * Holds a public key with the private key that signs for it, their algorithms,
 * the user id and which user ids to add. {@link BouncyCastlePgpFactory} passes
 * its symmetric algorithm second and its hash algorithm fifth.
 */
class PgpKeyPairSigner implements PgpSigningKeyPair {

    private final PGPPublicKey publicKey;

    private final int symmetricAlgorithm;

    private final PGPPrivateKey privateKey;

    /**
     * Algorithm ids are kept as given; nothing here checks them.
     */
    private final int privateKeyAlgorithm;

    private final int hashAlgorithm;

    private final String name;

    private final boolean retainOriginalUserId;

    private final boolean addUserFingerprintVoidId;

    private final boolean addSha284VoidId;

    /**
     * The symmetric algorithm comes second and the hash algorithm fifth, both ints, so swapped
     * arguments still compile.
     */
    PgpKeyPairSigner(PGPPublicKey publicKey, int symmetricAlgorithm, PGPPrivateKey privateKey, int privateKeyAlgorithm, int hashAlgorithm, String name, boolean retainOriginalUserId, boolean addUserFingerprintVoidId, boolean addSha284VoidId) {
        this.publicKey = publicKey;
        this.symmetricAlgorithm = symmetricAlgorithm;
        this.privateKey = privateKey;
        this.privateKeyAlgorithm = privateKeyAlgorithm;
        this.hashAlgorithm = hashAlgorithm;
        this.name = name;
        this.retainOriginalUserId = retainOriginalUserId;
        this.addUserFingerprintVoidId = addUserFingerprintVoidId;
        this.addSha284VoidId = addSha284VoidId;
    }
}
