package com.elrorio.d.stream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Wraps streams so that what passes through them is encrypted or decrypted. */
public interface StreamCipher {

    /**
     * Each method wraps the given stream, and the caller uses the result in its place.
     */
    InputStream encryptInput(InputStream input) throws IOException;

    InputStream decryptInput(InputStream input) throws IOException;

    OutputStream encryptOutput(OutputStream output) throws IOException;

    OutputStream decryptOutput(OutputStream output) throws IOException;
}
