/*
 * Holds two collections of one element type as final references, stored exactly as passed in,
 * without copying or null checks.
 */
package com.elrorio.filetransfer;

import java.util.Collection;

class CollectionPair<T> {

    public final Collection<T> first;
    public final Collection<T> second;

    CollectionPair(Collection<T> first, Collection<T> second){
        this.first = first;
        this.second = second;
    }

    @Override
    public String toString() {
        return "" +
                first +
                "" + second +
                '}';
    }
}
