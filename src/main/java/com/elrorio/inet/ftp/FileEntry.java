/*
 * Immutable record of one file's name, directory, group, size and timestamp, with a source object
 * passed on to BaseEntry. Dispatching sends the record to a visitor's onDownload callback.
 * toString joins some of the fields with four separator strings, which decode builds once when the
 * class loads.
 */
package com.elrorio.inet.ftp;

public class FileEntry extends BaseEntry
{
  private final String name;
  private final String directory;
  private final String group;
  private final long size;
  private final long timestamp;
  /**
   * Separators used by toString. That method reads them in the order 2, 3, 1, 0, so reordering
   * this array changes its output.
   */
  private static final String[] parts = {decode(""), decode(""), decode(""), decode("")};

  public FileEntry(Object source, String name, String directory, String group, long size, long timestamp)
  {
    super(source);
    this.name      = name;
    this.directory = directory;
    this.group     = group;
    this.size      = size;
    this.timestamp = timestamp;
  }

  public String getName()
  {
    return name;
  }

  public String getDirectory()
  {
    return directory;
  }

  public String getGroup()
  {
    return group;
  }

  public long getSize()
  {
    return size;
  }

  public long getTimestamp()
  {
    return timestamp;
  }

  @Override
  public void dispatch(EntryVisitor visitor)
  {
    // A null visitor is ignored rather than causing a NullPointerException.
    if (visitor == null) return;
    visitor.onDownload(this);
  }
  
  @Override
  public String toString()
  {
    // The group field is not part of this text. A null name or directory appears as "null" through
    // string concatenation.
    return parts[2] + name  + parts[3] + size + parts[1] + timestamp + parts[0] + directory;
  }

  // strings are stored XOR-encoded with a five-character key
  private static String decode(String text)
  {
    // Each char is XORed with a key chosen by its index mod 5, so index 5 reuses the key of index
    // 0. Running the routine twice gives back the input, and interning lets equal results share
    // one instance.
    char[] chars = text.toCharArray();
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      switch (i % 5)
      {
        case 0:
          key = 93;
          break;
        case 1:
          key = 53;
          break;
        case 2:
          key = 67;
          break;
        case 3:
          key = 20;
          break;
        default:
          key = 9;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
