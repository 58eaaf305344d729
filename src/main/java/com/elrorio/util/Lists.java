package com.elrorio.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** List helpers. */
public final class Lists {

    private Lists() {
    }

    /** A new, modifiable list of the given elements. */
    @SafeVarargs
    public static <T> List<T> toList(T... elements) {
        // Copied into an ArrayList so that add and remove work, which the fixed-size Arrays.asList
        // view refuses.
        return new ArrayList<T>(Arrays.asList(elements));
    }
}
