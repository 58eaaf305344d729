package com.elrorio.pgp;

/** A public key with the private key that signs for it. */
public interface PgpSigningKeyPair {
}
