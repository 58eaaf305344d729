package com.elrorio.pgp;

import java.io.IOException;
import java.io.InputStream;

/** Makes detached signatures, binary or ASCII armored. */
public interface PgpSigner {

    /**
     * The stream is read for its data; the result holds only the signature.
     */
    byte[] sign(InputStream inputStream, boolean armored) throws IOException;

    byte[] sign(byte[] bytes, boolean armored) throws IOException;
}
