package com.elrorio.crypto;

/** A message digest fed in pieces; {@link #finish()} returns the hash and starts over. */
public interface Digest {

    /**
     * This is the length in bytes of the array that finish returns.
     */
    int getDigestLength();

    /**
     * Drops the input fed so far.
     */
    Digest reset();

    Digest update(byte b);

    Digest update(byte[] b);

    Digest update(byte[] b, int off, int len);

    /** Pads the input, returns the hash and resets the digest. */
    byte[] finish();

    byte[] digest(byte[] b);

    byte[] digest(byte[] b, int off, int len);
}
