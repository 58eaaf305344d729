package com.elrorio.inet.transfer.message;

/** Marks a channel side that follows the address its peer sends from. */
public interface Addressable {
}
