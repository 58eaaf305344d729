package com.elrorio.pgp;

import java.io.IOException;
import java.io.InputStream;

/** Checks a detached signature; throws when it does not match. */
public interface PgpVerifier {

    /**
     * A mismatch and a read failure both come out as IOException.
     */
    void verify(InputStream inputStream, byte[] signature) throws IOException;

    void verify(byte[] message, byte[] signature) throws IOException;
}
