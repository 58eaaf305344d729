package com.elrorio.pgp.bouncycastle;

import com.elrorio.pgp.PgpKeyRing;

import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

/** Holds a secret key ring, its password and the matching public key ring. */
class PgpSecretKeyHolder implements PgpKeyRing {

    private final PGPSecretKeyRing secretKeyRing;

    private final char[] secPassword;

    private final PGPPublicKeyRing publicKeyRing;

    PgpSecretKeyHolder(PGPSecretKeyRing secretKeyRing, char[] secPassword, PGPPublicKeyRing publicKeyRing) {
        this.secretKeyRing = secretKeyRing;
        // The password array is kept as given, not copied, so clearing the caller's array clears
        // this one too.
        this.secPassword = secPassword;
        this.publicKeyRing = publicKeyRing;
    }
}
