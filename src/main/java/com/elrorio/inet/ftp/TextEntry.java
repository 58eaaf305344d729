/*
 * Entry holding a piece of text. Dispatching hands it to the visitor's onDisconnected callback,
 * and toString puts a fixed prefix, built once by decode when the class loads, in front of the
 * text.
 */
package com.elrorio.inet.ftp;

public class TextEntry extends BaseEntry
{
  private String text;
  private static final String prefix = decode("");

  public TextEntry(Object source, String text)
  {
    super(source);
    this.text = text;
  }

  public String getText()
  {
    return text;
  }

  @Override
  public void dispatch(EntryVisitor v)
  {
    // A null visitor is ignored, matching the other entry types.
    if (v == null) return;
    v.onDisconnected(this);
  }
  
  @Override
  public String toString()
  {
    // A null text appears as "null" after the prefix, through string concatenation.
    return prefix + text;
  }

  // strings are stored XOR-encoded with a five-character key
  private static String decode(String text)
  {
    // XORs each char with one of five keys picked by index mod 5. Applying it twice returns the
    // input, and the result is interned.
    char[] chars = text.toCharArray();
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      switch (i % 5)
      {
        case 0:
          key = 60;
          break;
        case 1:
          key = 76;
          break;
        case 2:
          key = 45;
          break;
        case 3:
          key = 78;
          break;
        default:
          key = 61;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
