package com.elrorio.util.net.pool;

/** A request that a pooled connection carries out. */
public interface Request {
}
