package com.elrorio.util.filter;

/** Tells whether a file name is wanted. */
public interface NameFilter {

    boolean matches(String name);

    /**
     * accept and accepts only forward to matches, so implementations override matches alone.
     */
    default boolean accept(String name) {
        return matches(name);
    }

    default boolean accepts(String name) {
        return matches(name);
    }
}
