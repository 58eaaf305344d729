package com.elrorio.inet.transfer.message;

/** Marks a channel side that can be stopped from outside. */
public interface Closeable {
}
