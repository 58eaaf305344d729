package com.elrorio.pgp;

/** A secret key ring kept with its password and its public key ring. */
public interface PgpKeyRing {
}
