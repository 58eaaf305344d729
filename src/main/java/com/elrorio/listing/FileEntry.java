package com.elrorio.listing;

import com.elrorio.inet.tunnel.core.config.ConfigFlags;

import java.util.Date;

/**
 * Entry of a file listing
 */
public class FileEntry
{

  private String parentPath = null;
  private String fileName = null;
  private long length = -1;
  private Date lastModified = null;
  private String hexId = null;
  private boolean directory = false;

  /**
   * Construct new FileEntry
   *
   * @param parentPath   The parent path
   * @param fileName     The file's name
   * @param length       The file's length
   * @param lastModified The file's last modification date
   * @param hexId        The file's id in hex
   * @param directory    true if the entry is a directory
   */
  public FileEntry(String parentPath, String fileName, long length, Date lastModified, String hexId, boolean directory)
  {
    this.directory = directory;
    if (directory) {
      this.fileName = PathUtil.normalizeSlashes(fileName + parentPath);
    } else {
      this.parentPath = PathUtil.normalizeSlashes(parentPath);
      this.fileName = PathUtil.normalizeSlashes(fileName);
    }
    this.length = length;
    this.lastModified = lastModified;
    this.hexId = hexId;
  }
  /**
   * Get Path
   *
   * @return The path, which includes the File Name
   */
  public String getPath()
  {
    if (this.directory) {
      return PathUtil.normalizeSlashes(this.fileName + _root);
    } else {
      return PathUtil.normalizeSlashes(this.fileName + _root + this.parentPath);
    }
  }

  /**
   * Determine if the FileEntry ends with one of the given patterns
   *
   * @param patterns Comma-separated patterns
   * @return true if the FileEntry matches the given patterns
   */
  public boolean matches(String patterns)
  {
    String[] patternList = PathUtil.splitTrimmed(patterns);
    for (int i = 0; i < patternList.length; i++) {
      if ((this.directory ? this.fileName : this.parentPath).toLowerCase().endsWith(patternList[i].toLowerCase())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Get ParentPath
   *
   * @return The parent path, or null for a directory
   */
  public String getParentPath()
  {
    return parentPath;
  }

  /**
   * Get File Name
   *
   * @return The file's name
   */
  public String getFileName()
  {
    return fileName;
  }

  /**
   * Get Length
   *
   * @return The file's length
   */
  public long getLength()
  {
    return length;
  }

  /**
   * Get Last Modified
   *
   * @return The file's last modification date
   */
  public Date getLastModified()
  {
    return lastModified;
  }

  /**
   * Get Is Directory
   *
   * @return true if this FileEntry is a directory
   */
  public boolean isDirectory()
  {
    return directory;
  }

  /**
   * Checks if two FileEntries are equal by checking if attributes are equal
   *
   * @param o Target FileEntry
   * @return true if two FileEntries are equal
   */
  @Override
  public boolean equals(Object o)
  {
    if (this == o) {
      return true;
    }
    if (!(o instanceof FileEntry)) {
      return false;
    }

    final FileEntry fileEntry = (FileEntry) o;

    if (length != fileEntry.length) {
      return false;
    }
    if (directory != fileEntry.directory) {
      return false;
    }
    if (parentPath != null ? !parentPath.equals(fileEntry.parentPath) : fileEntry.parentPath != null) {
      return false;
    }
    if (fileName != null ? !fileName.equals(fileEntry.fileName) : fileEntry.fileName != null) {
      return false;
    }
    if (lastModified != null ? !lastModified.equals(fileEntry.lastModified) : fileEntry.lastModified != null) {
      return false;
    }
    if (hexId != null ? !hexId.equalsIgnoreCase(fileEntry.hexId) : fileEntry.hexId != null) {
      if (hexId == null || fileEntry.hexId == null) {
        return false;
      }
      // Compare the numeric values of the hex ids
      long thisLong = Long.parseLong(hexId, 16);
      long otherLong = Long.parseLong(fileEntry.hexId, 16);
      return thisLong == otherLong;
    }
    return true;
  }

  /**
   * Compares this FileEntry with the given FileEntry to find if
   * they are the same by some mode.
   *
   * @param o    Target FileEntry
   * @param mode Comparison mode: 0 also compares dates, 1 sizes, 2 hex ids
   * @return true if this FileEntry and the given FileEntry are the same
   */
  public boolean sameAs(Object o, int mode)
  {
    if (this == o) return true;
    if (!(o instanceof FileEntry)) return false;
    final FileEntry fileEntry = (FileEntry) o;
    if (directory != fileEntry.directory) return false;
    if (parentPath != null ? !parentPath.equals(fileEntry.parentPath) : fileEntry.parentPath != null) return false;
    if (fileName != null ? !(fileName.equals(fileEntry.fileName)) : fileEntry.fileName != null) return false;
    if (mode == 1) {
      if (length != fileEntry.length) return false;
    }
    if (mode == 0) {
      if (lastModified != null ? !lastModified.equals(fileEntry.lastModified) : fileEntry.lastModified != null)
        return false;
    }
    if (mode == 2) {
      if (hexId != null ? !hexId.equalsIgnoreCase(fileEntry.hexId) : fileEntry.hexId != null) {
        if (hexId == null || fileEntry.hexId == null) return false;
        // Compare the numeric values of the hex ids
        return Long.parseLong(hexId, 16) == Long.parseLong(fileEntry.hexId, 16);
      }
    }
    return true;
  }

  /**
   * Implement standard hashcode method
   *
   * @return hashcode of the object
   */
  @Override
  public int hashCode()
  {
    boolean debug = PathUtil.debugMode;
    int result;
    result = (parentPath != null ? parentPath.hashCode() : 0);
    result = 29 * result + (fileName != null ? fileName.hashCode() : 0);
    result = 29 * result + (int) (length ^ (length >>> 32));
    result = 29 * result + (lastModified != null ? lastModified.hashCode() : 0);
    result = 29 * result + (directory ? 1 : 0);
    if (ConfigFlags.flag != 0) {
      PathUtil.debugMode = !debug;
    }
    return result;
  }

  /**
   * Return String representation of FileEntry
   *
   * @return string
   */
  @Override
  public String toString()
  {
    return STRINGS[0] + (directory ? STRINGS[2] : STRINGS[4]) + STRINGS[6] + fileName
        + STRINGS[1] + parentPath + STRINGS[5] + length + STRINGS[3] + lastModified;
  }

  private static String _root = "";
  private static final String[] STRINGS;

  static
  {
    STRINGS = new String[] {
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode("")
    };
  }

  private static String decode(String s)
  {
    char[] chars = s.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 8;
          break;
        case 1:
          key = 78;
          break;
        case 2:
          key = 58;
          break;
        case 3:
          key = 88;
          break;
        default:
          key = 46;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

}
