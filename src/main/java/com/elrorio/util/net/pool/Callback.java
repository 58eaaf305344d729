package com.elrorio.util.net.pool;

/** Is told of the outcome of a pooled request that answers with {@code M}. */
public interface Callback<M> {
}
