package com.elrorio.util;

/** The checks of {@link Preconditions}, under the name that some callers use. */
public final class Check extends Preconditions {

    /**
     * Private and the class final, so it is neither made nor extended.
     */
    private Check() {
    }
}
