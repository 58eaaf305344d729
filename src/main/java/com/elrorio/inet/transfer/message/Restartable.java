package com.elrorio.inet.transfer.message;

/** Marks a channel side whose transfer can be run again. */
public interface Restartable {
}
