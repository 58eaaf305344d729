package com.elrorio.listing;

import java.util.Comparator;

final class EntryComparator implements Comparator {
  @Override
  public int compare(Object o1, Object o2) {
    FileEntry fe1 = (FileEntry) o1;
    FileEntry fe2 = (FileEntry) o2;
    // The "depth" of entry 1 is the number of path parts in the
    // full name as well as whether it is a directory or a file
    int depth1 = fe1.getPath().split("/").length;
    depth1 = fe1.isDirectory() ? depth1 + 1 : depth1;
    // Do the same for entry 2
    int depth2 = fe2.getPath().split("/").length;
    depth2 = fe2.isDirectory() ? depth2 + 1 : depth2;
    // Check the filenames to see if they are the same file
    depth1 = fe1.getFileName().equals(fe2.getFileName()) ? fe2.getPath().length() - fe1.getPath().length() : (depth2 - depth1);
    return depth1;
  }
}
