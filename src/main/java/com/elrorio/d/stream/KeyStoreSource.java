package com.elrorio.d.stream;

/** A {@link Store} of a key store kept in a {@link StreamResource}. */
public interface KeyStoreSource<T> extends Store<T> {

    /** The same source over another resource. */
    KeyStoreSource<T> withResource(StreamResource streamResource);
}
