package com.elrorio.util.net.pool;

/** The result of a pooled request, carrying a message of type {@code M}. */
public interface Result<M> {
}
