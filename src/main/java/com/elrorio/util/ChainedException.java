package com.elrorio.util;

/**
 * Marks an exception that carries the exception it was raised for (its cause).
 */
public interface ChainedException {
}
