/*
 * Bundles one value with a collection of the same type; both references are stored as given and
 * never reassigned.
 */
package com.elrorio.filetransfer;

import java.util.Collection;

public class TypedValueGroup<T> {
    public final T value;
    public final Collection<T> values;

    public TypedValueGroup(T value, Collection<T> values) {
        this.value = value;
        this.values = values;
    }

    @Override
    public String toString() {
        return "" + value + "" + values + '}';
    }
}
