package com.elrorio.pgp;

import org.bouncycastle.openpgp.PGPPublicKey;

/** Certifies the user id of a public key with a signature of its own key. */
public interface PgpCertifier {

    /**
     * Any failure comes out as PgpCertificationException.
     */
    PGPPublicKey certify(PGPPublicKey publicKey) throws PgpCertificationException;
}
