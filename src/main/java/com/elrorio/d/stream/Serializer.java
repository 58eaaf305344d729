package com.elrorio.d.stream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Writes messages of type {@code M} to a stream and reads them back. */
public interface Serializer<M> {

    void write(M message, OutputStream out) throws IOException;

    /**
     * This is expected to give back what write wrote for the message.
     */
    M read(InputStream in) throws IOException;
}
