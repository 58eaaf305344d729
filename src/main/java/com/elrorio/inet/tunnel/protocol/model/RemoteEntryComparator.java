package com.elrorio.inet.tunnel.protocol.model;

import java.util.Comparator;

/** Orders a listing: folders first, then by name, ignoring case. */
public class RemoteEntryComparator implements Comparator<RemoteEntry> {

    public int compare(RemoteEntry first, RemoteEntry second) {
        if (first.isDirectory() != second.isDirectory()) {
            return first.isDirectory() ? -1 : 1;
        }
        int order = first.name.compareToIgnoreCase(second.name);
        // Names equal but for case fall back to a case-sensitive order, so only identical names
        // compare as 0.
        return order != 0 ? order : first.name.compareTo(second.name);
    }
}
