package com.elrorio.d.stream;

import java.io.IOException;

/** Keeps one value of type {@code T}, reading and writing it whole. */
public interface Store<T> {

    /**
     * Callers check these flags before read or write.
     */
    boolean readAllowed();

    boolean writeAllowed();

    T read() throws IOException;

    void write(T value) throws IOException;
}
