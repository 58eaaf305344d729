/*
 * Immutable entry recording a source, a target, a detail text and an integer code, with an owner
 * object passed on to BaseEntry. toString fills one format pattern, built by decode when the class
 * loads, with these four values in that order, boxing the code as an Integer. dispatch does
 * nothing, so visitors never receive status entries.
 */
package com.elrorio.inet.ftp;

public class StatusEntry extends BaseEntry
{
  /**
   * A string of its own, separate from the owner object given to BaseEntry.
   */
  private final String source;
  private final String target;
  private final String detail;
  private final int code;
  private static final String format = decode("");

  public StatusEntry(Object owner, String source, String target, String detail, int code)
  {
    super(owner);
    this.source = source;
    this.target = target;
    this.detail = detail;
    this.code   = code;
  }

  public String getSource()
  {
    return source;
  }

  public String getTarget()
  {
    return target;
  }

  public String getDetail()
  {
    return detail;
  }

  /**
   * The int code is widened to long on return, so its value is unchanged.
   */
  public long getCode()
  {
    return code;
  }

  @Override
  public void dispatch(EntryVisitor v) {}
  
  @Override
  public String toString()
  {
    // A null source, target or detail is formatted as "null" rather than throwing.
    return String.format(format, source, target, detail, Integer.valueOf(code));
  }

  // strings are stored XOR-encoded with a five-character key
  private static String decode(String text)
  {
    // Same XOR scheme as the other entry classes with this class's own five keys, chosen by index
    // mod 5. The result is interned.
    char[] chars = text.toCharArray();
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      switch (i % 5)
      {
        case 0:
          key = 52;
          break;
        case 1:
          key = 116;
          break;
        case 2:
          key = 122;
          break;
        case 3:
          key = 60;
          break;
        default:
          key = 59;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
