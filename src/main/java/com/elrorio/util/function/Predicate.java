package com.elrorio.util.function;

/** A yes-or-no test of a value. */
public interface Predicate<T> {

    /**
     * Unlike java.util.function.Predicate, this interface offers no and, or or negate.
     */
    boolean test(T value);
}
