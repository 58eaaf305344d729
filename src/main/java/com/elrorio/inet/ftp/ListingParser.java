/*
 * Turns directory listing lines into ListingEntry objects. parseLine trims a line and has a shared
 * CookieCodec turn it into a ParsedEntry. It then copies the name, size, a link flag, a permission
 * string and a formatted date and time into the ListingEntry. parse does this for every line a
 * reader yields and returns the results as an Enumeration. The patterns and flag strings are built
 * once by decode when the class loads and are shared by all instances.
 */
package com.elrorio.inet.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public final class ListingParser implements LineParser
{
  /**
   * Created once in the static block and shared by every ListingParser instance.
   */
  private static final CookieCodec parser;
  private static final String linkMarker = decode("");
  private static final String linkFlag  = decode("");
  private static final String dirFlag   = decode("");
  private static final String otherFlag = decode("");
  private static final String dateFormat = decode("");
  private static final String timeFormat = decode("");
  private static final String fileFlag  = decode("");
  private static final String timestampFormat = decode("");

  static
  {
    parser = new CookieCodec();
  }


  public ListingParser()
  {
  }

  public ListingEntry parseLine(String line)
  {
    // Trimming happens before parsing, so the line stored in the ListingEntry has no outer
    // whitespace. A null line throws NullPointerException here.
    line         = line.trim();
    ParsedEntry entry = parser.parseEntry(line);
    // Passes this parser as the entry's owner, alongside the parsed name and the trimmed raw line.
    ListingEntry parsed = new ListingEntry(entry.getName(), line, this);
    if (entry.getSize() != null)
    {
      parsed.setSize(entry.getSize().toString());
    }
    // An entry counts as a link only when its type's name contains linkMarker. A null type leaves
    // the link flag unset.
    if (entry.getType() != null && entry.getType().getName().indexOf(linkMarker) != -1)
    {
      parsed.setLink(true);
    }
    if (entry.getPermissions() != null)
    {
      // The permission string is set only when permissions were parsed, so entries without them
      // keep the ListingEntry default.
      parsed.setPermission(formatPermissions(entry));
    }
    Date date = entry.getCreated();
    if (date != null)
    {
      date     = entry.getCreated();
      // Both date and time come from the created date, not the modified one. A new
      // SimpleDateFormat is built for each call because instances of that class are not safe to
      // share between threads.
      parsed.setDate(new SimpleDateFormat(dateFormat).format(date));
      parsed.setTime(new SimpleDateFormat(timeFormat).format(date));
    }
    return parsed;
  }

  public Enumeration parse(BufferedReader reader)
    throws IOException
  {
    Vector entries = new Vector();
    // Reads until readLine returns null. An IOException from the reader propagates and discards
    // the entries collected so far.
    for (String line = null; (line = reader.readLine()) != null;)
    {
      // SUPPRESS CHECKSTYLE InnerAssignment
      entries.add(parseLine(line));
    }
    // Every line has already been parsed when this returns, so the Enumeration does not touch the
    // reader.
    return entries.elements();
  }

  /**
   * Builds a type char, 'd' for directory-like entries and 'c' otherwise, followed by one of four
   * flag strings. Each branch computes two booleans from its own permission bits. If both are true
   * the flag is linkFlag, if only the first is true it is fileFlag, if only the second it is
   * dirFlag, and otherwise otherFlag. For example, a plain file with only other-execute set gives
   * 'c' + fileFlag, because the sticky test fails.
   */
  private String formatPermissions(ParsedEntry entry)
  {
    Permissions permissions  = entry.getPermissions();
    StringBuffer buffer = new StringBuffer();
    // isFile is first a type test, then the branch overwrites it with a permission test, so after
    // this block it no longer means "not a directory".
    boolean isFile      = !isDirectory(entry);
    boolean isDir       = false;
    if (!isFile)
    {
      buffer.append('d');
      // For directories, the first boolean needs group read and group execute. The second needs
      // group read, other read, owner write, other write and owner execute.
      isFile = permissions.isGroupRead() && permissions.isGroupExecute() ? true : false;
      isDir  = permissions.isGroupRead() && permissions.isOtherRead() && permissions.isOwnerWrite() &&
                       permissions.isOtherWrite() && permissions.isOwnerExecute() ? true : false;
    }
    else
    {
      buffer.append('c');
      // For non-directories, the first boolean is other-execute alone. The second needs sticky,
      // owner read, owner execute and group write.
      isFile = permissions.isOtherExecute();
      isDir  = permissions.isSticky() && permissions.isOwnerRead() && permissions.isOwnerExecute() &&
                    permissions.isGroupWrite() ? true : false;
    }
    if (isFile && isDir)
    {
      buffer.append(linkFlag);
    }
    else if (isFile)
    {
      buffer.append(fileFlag);
    }
    else if (isDir)
    {
      buffer.append(dirFlag);
    }
    else
    {
      buffer.append(otherFlag);
    }
    return buffer.toString();
  }

  /**
   * True only for the three directory-like EntryType constants, compared by reference. A null type
   * gives false, so such entries are formatted as non-directories.
   */
  private boolean isDirectory(ParsedEntry entry)
  {
    EntryType type = entry.getType();
    return EntryType.DIRECTORY == type ||
           EntryType.CURRENT_DIRECTORY == type ||
           EntryType.PARENT_DIRECTORY == type;
  }

  /**
   * Parses text with the timestamp pattern. It returns null instead of throwing when the text does
   * not match.
   */
  public Date parseDate(String date)
  {
    try
    {
      return new SimpleDateFormat(timestampFormat).parse(date);
    }
    catch (ParseException ex)
    {
      return null;
    }
  }

  /**
   * Joins the entry's date and time parts with one space and parses the result with the timestamp
   * pattern. ParseException is declared but caught here, so a mismatch returns null.
   */
  public Date parseEntryDate(ListingEntry entry)
    throws ParseException
  {
    try
    {
      return new SimpleDateFormat(timestampFormat).parse(entry.getDatePart() + " " + entry.getTimePart());
    }
    catch (ParseException e)
    {
      return null;
    }
  }

  // strings are stored XOR-encoded with a five-character key
  private static String decode(String text)
  {
    // Same XOR scheme as in the other entry classes but with its own five keys, chosen by index
    // mod 5. The result is interned.
    char[] chars = text.toCharArray();
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      switch (i % 5)
      {
        case 0:
          key = 38;
          break;
        case 1:
          key = 39;
          break;
        case 2:
          key = 2;
          break;
        case 3:
          key = 106;
          break;
        default:
          key = 52;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
