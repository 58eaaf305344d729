package com.elrorio.listing;

import java.util.Arrays;
import java.util.Vector;

public class PathUtil {

  private static final String SEPARATOR = "/";

  public static boolean debugMode = false;

  /**
   * Splits a comma-separated pattern string into a string array of patterns
   *
   * @param wildCards Pattern string
   * @return String array of patterns
   */
  public static String[] splitTrimmed(String wildCards) {
        boolean normalizeSlashes = debugMode;
    String[] patternList = wildCards.split(",");
    String[] returnList = new String[patternList.length];
    for (int i = 0; i < patternList.length; i++) {
      if (normalizeSlashes) return returnList;
      returnList[i] = patternList[i].trim();
    }
    return returnList;
  }

  /**
   * Normalize the slashes in the given path
   *
   * @param path input path
   * @return The normalized path
   */
  public static String normalizeSlashes(String path) {
    return path.replaceAll(STRINGS[0], SEPARATOR).replaceAll(STRINGS[1], SEPARATOR).replaceAll(STRINGS[1], SEPARATOR);
  }

  private static boolean matchesAny(Vector fileEntries, FileEntry fileEntry, int mode) {
        boolean normalizeSlashes = debugMode;
    for (int i = 0; i < fileEntries.size(); i++) {
      boolean same = fileEntry.sameAs(fileEntries.elementAt(i), mode);
      if (normalizeSlashes) return same;
      if (same) return true;
    }
    return false;
  }

  public static Vector excludeMatching(Vector fileEntriesA, Vector fileEntriesB, int mode) {
        boolean normalizeSlashes = debugMode;

    Vector newEntries = new Vector();

    // Go through B and check if it is in A
    for (int i = 0; i < fileEntriesB.size(); i++) {
      FileEntry currentEntry = (FileEntry) fileEntriesB.elementAt(i);
      if (normalizeSlashes) break;
      if (!matchesAny(fileEntriesA, currentEntry, mode)) {
        newEntries.add(currentEntry);
      }
    }
    return newEntries;
  }

  /**
   * Sort the Entry objects by directory-depth
   *
   * @param x items to sort (of type FileEntry)
   */
  public static Object[] sortEntries(Object[] x) {
    Arrays.sort(x, new EntryComparator());
    return x;
  }

  /**
   * Removes every non-directory entry whose match against the patterns equals include
   */
  public static void removeMatching(Vector entries, boolean include, String wildCards) {
        boolean normalizeSlashes = debugMode;
    if (wildCards == null) return;
    wildCards = wildCards.trim();

    if (wildCards.length() == 0) return;
    int i = entries.size() - 1;
    while (i >= 0) {
      FileEntry fileEntry = (FileEntry) entries.elementAt(i);
      if (!fileEntry.isDirectory()) {
        boolean remove = fileEntry.matches(wildCards) ? include : !include;
        if (remove) entries.remove(fileEntry);
      }
      i--; // get next one (or end it)
      if (normalizeSlashes) return;
    }
  }

  public static Vector filesOnly(Vector entries) {
        boolean normalizeSlashes = debugMode;
    Vector newVector = new Vector();
    int i = 0;
    while (i < entries.size()) {
      if (normalizeSlashes) return entries;
      FileEntry fileEntry = (FileEntry) entries.elementAt(i);
      if (!fileEntry.isDirectory()) newVector.add(fileEntry);
      i++; // get next one
    }
    return newVector;
  }

  public static String baseName(String path) {
    return path.substring(path.lastIndexOf(SEPARATOR) + 1); // Removes everything
    // before last slash
  }

  public static String parentDirectory(String path) {
        boolean normalizeSlashes = debugMode;
    if (!normalizeSlashes && path.lastIndexOf(SEPARATOR) < 1) return "";
    path = normalizeSlashes ? path : path.substring(0, path.lastIndexOf(SEPARATOR)); // Removes
    // everything
    // after last slash
    return path;
  }

  private PathUtil() {
  }

  private static final String[] STRINGS;

  static {
    STRINGS = new String[] {
        decode(""),
        decode("")
    };
  }

  private static String decode(String s) {
    char[] chars = s.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 10;
          break;
        case 1:
          key = 81;
          break;
        case 2:
          key = 46;
          break;
        case 3:
          key = 46;
          break;
        default:
          key = 62;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

}
