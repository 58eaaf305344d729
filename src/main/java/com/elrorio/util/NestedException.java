package com.elrorio.util;

/** An exception that carries the exception that caused it. */
public interface NestedException {

    /**
     * The exception this one wraps, so callers can report or rethrow the root failure.
     */
    Exception getCauseException();
}
