/*
 * Declares one factory whose methods turn Bouncy Castle keys and key rings into this package's
 * signer, verifier, certifier, signing pair and key ring types, so callers work through those
 * interfaces and not through the library itself.
 */
package com.elrorio.pgp;

import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

/** Makes the PGP signers, verifiers and certifiers of one implementation. */
public interface PgpFactory {

    /**
     * The three flags choose which user ids the signing pair keeps or adds besides name.
     */
    PgpSigningKeyPair createKeyPairSigner(PGPPublicKey publicKey, PGPPrivateKey privateKey, String name, boolean retainOriginalUserId, boolean addUserFingerprintVoidId, boolean addSha284VoidId) throws PgpFactoryException;

    PgpKeyRing createKeyRingHolder(PGPSecretKeyRing secretKeyRing, char[] secPassword, PGPPublicKeyRing publicKeyRing);

    PgpSigner createSigner(PGPPrivateKey privateKey, String name) throws PgpFactoryException;

    PgpVerifier createVerifier(PGPPublicKeyRing publicKeyRing);

    PgpCertifier createCertifier(PGPPrivateKey privateKey) throws PgpFactoryException;
}
