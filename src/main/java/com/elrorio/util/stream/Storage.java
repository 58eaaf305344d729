package com.elrorio.util.stream;

import com.elrorio.d.stream.Store;

/** The name under which {@code ssl} knows {@link Store}. */
public interface Storage<T> extends Store<T> {
}
