package com.elrorio.crypto;

import java.math.BigInteger;

/** One half of an RSA key pair: an exponent and the modulus. */
public class RsaKey {

    private final BigInteger exponent;

    private final BigInteger modulus;

    /**
     * Whether this is the public or private half depends only on the exponent given. Nothing is
     * checked.
     */
    public RsaKey(BigInteger exponent, BigInteger modulus) {
        this.exponent = exponent;
        this.modulus = modulus;
    }

    public BigInteger getExponent() {
        return exponent;
    }

    public BigInteger getModulus() {
        return modulus;
    }
}
