package com.elrorio.d.stream;

import java.io.InputStream;

/** Reads a key store of type {@code T} from a stream. */
public interface KeyStoreReader<T> {

    /**
     * Any failure may come out, as the signature throws Exception.
     */
    T read(InputStream in) throws Exception;
}
