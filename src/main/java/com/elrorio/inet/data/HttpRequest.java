/*
 * Models one HTTP request on top of MimeEntity: it holds the URL, method, an optional host
 * override, credentials, a parameter table and an ordered list of NamePair parts. setUrl and
 * setHost recompute a header from the resolved URL each time they run, while credentials are only
 * turned into a header later, inside getBytes. buildQueryString turns the method, URL and parts
 * into a request line that ends with the boundary, and buildBody joins the parts into an encoded
 * body. getBytes fills in the body and length headers for one method before handing serialization
 * to the superclass. Every header name, method name and literal comes from two static tables that
 * are filled once when the class is initialized.
 */
package com.elrorio.inet.data;

import com.elrorio.inet.header.HeaderException;
import com.elrorio.inet.header.MimeEntity;
import com.elrorio.inet.header.ParameterizedHeader;
import com.elrorio.inet.util.ByteEncoder;
import com.elrorio.inet.util.UrlParser;
import com.elrorio.util.ByteArrayBuilder;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class HttpRequest extends MimeEntity implements Serializable
{
  private final static byte CR = 13;
  private final static byte LF = 10;

  /**
   * Maps parameter name to value; Hashtable rejects null keys and values, and its iteration order
   * is unspecified, so the header rebuilt from it may list entries in any order.
   */
  private Hashtable parameters = new Hashtable();
  /**
   * Ordered list of NamePair parts; addPart allows duplicate names, putPart replaces them, and
   * both buildQueryString and buildBody walk it in insertion order.
   */
  private Vector parts2 = new Vector();
  /**
   * Set as a field initializer, which is fine because the static block has filled strings before
   * any instance can exist.
   */
  private String method = strings[2];
  private String url;

  /**
   * Only stored and returned here; nothing in this class reads it when building the request.
   */
  private int timeout;
  /**
   * When non-null, resolveUrl rewrites the URL, the request line uses the full URL instead of the
   * path, and getBytes adds the credentials header.
   */
  private String host;

  /**
   * Read only by updateCredentials; a null username means no credentials header is written.
   */
  private String username;
  private String password;

  /**
   * Appended to the very end of every string buildQueryString returns.
   */
  private String boundary = strings[3];
  /**
   * When true, encode uses its own table-based escaping; when false, it falls back to
   * URLEncoder.encode.
   */
  private boolean encodeValues = true;

  public HttpRequest(String url)
    throws WrappedException
  {
    // Uses the same method value as the field default.
    this(url, strings[2]);
  }

  public HttpRequest(String url, String method)
    throws WrappedException
  {
    // Uppercased because buildQueryString and getBytes compare methods with case-sensitive equals;
    // a null method throws NullPointerException here.
    this.method = method.toUpperCase();
    try
    {
      // setUrl stores the URL but swallows parse failures, so the parse two lines below is what
      // actually rejects a bad URL.
      setUrl(url);
      setHeader(strings[5], strings[4]);
      // fails on a malformed URL
      new UrlParser(url);
      // Run again outside setUrl so that a failure to build the header reaches the caller as a
      // WrappedException instead of being ignored.
      updateHostHeader();
    }
    catch (MalformedURLException e)
    {
      throw new WrappedException(e.getMessage(), e);
    }
    catch (HeaderException e)
    {
      throw new WrappedException(e.getMessage(), e);
    }
  }

  /**
   * Changing the host changes what resolveUrl returns, so the header is recomputed; if that fails,
   * the exception is dropped and the old header value stays.
   */
  public void setHost(String host)
  {
    synchronized (this)
    {
      this.host = host;
      try
      {
        updateHostHeader();
      }
      catch (Exception e)
      {
        // nop
      }
    }
  }

  public String getHost()
  {
    return host;
  }

  public void setTimeout(int timeout)
  {
    this.timeout = timeout;
  }

  public int getTimeout()
  {
    return timeout;
  }

  public String getUsername()
  {
    return username;
  }

  /**
   * Only stores the pair; the header is written later by updateCredentials, and only when getBytes
   * runs with a host set.
   */
  public void setCredentials(String username, String password)
  {
    synchronized (this)
    {
      this.username = username;
      this.password = password;
    }
  }

  /**
   * The put is outside the try, so a null name or value throws NullPointerException to the caller;
   * any failure while building the header is printed and swallowed, leaving the table updated but
   * the header stale.
   */
  public void putParameter(String name, String value)
  {
    parameters.put(name, value);
    try
    {
      ParameterizedHeader header = new ParameterizedHeader();
      // The header is rebuilt from the whole table on every call and replaces the previous one
      // through setHeader.
      header.setName(strings[15]);

      Enumeration e = parameters.keys();
      StringBuffer buffer = new StringBuffer();
      while (e.hasMoreElements())
      {
        String name2 = (String)e.nextElement();
        String value2 = (String)parameters.get(name2);
        buffer.append(name2);
        buffer.append("");
        buffer.append(value2);
        // strings[14] goes only between entries: two parameters give one separator, a single
        // parameter gives none.
        if (e.hasMoreElements())
        {
          buffer.append(strings[14]);
        }
      }
      header.setValue(buffer.toString());
      setHeader(header);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Every header entry point, including the name/value overloads used throughout this class, turns
   * folding off before delegating, so no header this request writes is folded.
   */
  @Override
  public void addHeader(ParameterizedHeader header)
  {
    header.setFoldEnabled(false);
    super.addHeader(header);
  };

  @Override
  public void addHeader(String name, String value)
    throws HeaderException
  {
    // A HeaderException from the header constructor reaches the caller before anything is added.
    ParameterizedHeader header = new ParameterizedHeader(name, value);
    header.setFoldEnabled(false);
    super.addHeader(header);
  };

  @Override
  public void setHeader(ParameterizedHeader header)
  {
    header.setFoldEnabled(false);
    super.setHeader(header);
  };

  @Override
  public void setHeader(String name, String value)
    throws HeaderException
  {
    ParameterizedHeader header = new ParameterizedHeader(name, value);
    header.setFoldEnabled(false);
    super.setHeader(header);
  }

  public void addPart(NamePair part)
  {
    // Appends without checking names, so the same name can appear several times in the query or
    // body.
    parts2.add(part);
  }

  /**
   * Replaces every existing part whose name equals the new one; the loop does not stop at the
   * first match, so all duplicates of that name become this same object. If nothing matches, the
   * part is appended. An existing part with a null name makes the equals call throw
   * NullPointerException.
   */
  public void putPart(NamePair part)
  {
    String name = part.getName();
    boolean replaced = false;
    for (int i = 0; i < parts2.size(); i++)
    {
      NamePair part2 = (NamePair)parts2.get(i);
      if (part2.getName().equals(name))
      {
        parts2.set(i, part);
        replaced = true;
      }
    }
    if (!replaced)
    {
      addPart(part);
    }
  }

  public void putField(String name, String value)
  {
    // Replace-or-append form of addField.
    putPart(new NamePair(name, value));
  }

  public void addField(String name, String value)
  {
    addPart(new NamePair(name, value));
  }

  public void clearParts2()
  {
    parts2.clear();
  }

  public void clearParameters()
  {
    // Clears only the table; the header built by the last putParameter stays until the next
    // putParameter rebuilds it.
    parameters.clear();
  }

  public Enumeration getParts2()
  {
    // The enumeration reads the live vector, so parts added or removed while it is in use show up
    // in it.
    return parts2.elements();
  }

  public void setBasicAuth(String username, String password)
    throws WrappedException
  {
    synchronized (this)
    {
      try
      {
        // Plain string concatenation, so a null username or password becomes the text "null";
        // getBytes() uses the platform default charset.
        String plain = username + ':' + password;
        ByteEncoder encoder = new ByteEncoder();
        String encoded = new String(encoder.encode(plain.getBytes()));
        // Writes header strings[22] as strings[23] followed by the encoder output; this header
        // name differs from the strings[25] header that updateCredentials writes.
        ParameterizedHeader header = new ParameterizedHeader(
          strings[22], strings[23] + encoded
        );
        setHeader(header);
      }
      catch (HeaderException e)
      {
        throw new WrappedException(e.getMessage(), e);
      }
    }
  }

  public void setHeaderValue(String value)
    throws WrappedException
  {
    try
    {
      ParameterizedHeader header = new ParameterizedHeader(
        strings[16], value
      );
      setHeader(header);
    }
    catch (HeaderException e)
    {
      throw new WrappedException(e.getMessage(), e);
    }
  }

  public String getHeaderValue()
  {
    // Returns null when the strings[16] header was never set, otherwise its quoted value.
    ParameterizedHeader header = getHeader(strings[16]);
    if (header == null)
    {
      return null;
    }
    return header.getQuotedValue();
  }

  public void setMethod(String method)
  {
    // A null method is ignored and the previous method stays.
    if (method != null)
    {
      synchronized (this)
      {
        this.method = method.toUpperCase();
      }
    }
  }

  public String getMethod()
  {
    return method;
  }

  public void setUrl(String url)
  {
    synchronized (this)
    {
      try
      {
        // parse attempt only; failures are ignored
        UrlParser parser = new UrlParser(url);
        parser.getQuery();
      }
      catch (Exception e)
      {
      }
      // Stored even when the parse failed, so a malformed URL is kept and only fails later in
      // resolveUrl, updateHostHeader or buildQueryString.
      this.url = url;
      try
      {
        // Failures are swallowed here, so after a bad URL the header keeps its earlier value.
        updateHostHeader();
      }
      catch (Exception e)
      {
      }
    }
  }

  public String getUrl()
  {
    return url;
  }

  /**
   * Returns the URL to use for the request: unchanged unless a host is set and the protocol
   * matches strings[1], in which case the first eight characters of the full URL are replaced by
   * strings[0]. A parse failure, or a null protocol from the parser, is printed and falls back to
   * the stored URL.
   */
  private String resolveUrl()
  {
    String requestUrl;
    if (getHost() != null)
    {
      try
      {
        UrlParser parser = new UrlParser(url);
        String protocol = parser.getProtocol();
        if (protocol.equalsIgnoreCase(strings[1]))
        {
          requestUrl = strings[0] + parser.getFullUrl().substring(8);
        }
        else
        {
          requestUrl = url;
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
        requestUrl = url;
      }
    }
    else
    {
      requestUrl = url;
    }
    return requestUrl;
  }

  private void updateHostHeader()
    throws MalformedURLException, HeaderException
  {
    // Works on the resolved URL, so setting a host can change the header even though the stored
    // URL stays the same.
    UrlParser parser = new UrlParser(resolveUrl());
    // Port 80 gives just the host name; any other port, for example 8080, gives the host followed
    // by the literal and "8080".
    if (parser.getPort() == 80)
    {
      setHeader(strings[24], parser.getHost());
    }
    else
    {
      setHeader(strings[24], parser.getHost() + "" + parser.getPort());
    }
  }

  /**
   * Builds the request line. The strings[2] and strings[20] branches are the same apart from their
   * prefix (strings[19] against strings[18]): both append the parts to the resolved URL. The
   * strings[7] branch uses the stored URL as it is and adds no parts. Any other method gets only
   * the trailing boundary text. A MalformedURLException from UrlParser reaches the caller.
   */
  protected String buildQueryString()
    throws MalformedURLException
  {
    StringBuffer result = new StringBuffer();
    if (getMethod().equals(strings[2]))
    {
      String reqp = resolveUrl();
      StringBuffer buffer = new StringBuffer(reqp);
      Enumeration e = parts2.elements();
      if (e.hasMoreElements())
      {
        // The choice of separator looks at the stored url field, not at the resolved URL in the
        // buffer.
        if (url.indexOf("") == -1)
        {
          buffer.append("");
        }
        else
        {
          buffer.append("");
        }
      }
      while (true)
      {
        if (e.hasMoreElements())
        {
          NamePair part = (NamePair)e.nextElement();
          // Names and values go through encode only when isEnabled() returns false; enabled parts
          // are appended exactly as stored.
          buffer.append(!part.isEnabled() ? encode(part.getName()) : part.getName());
          buffer.append("");
          // A part with a null value contributes its name and the literal after it, but no value.
          if (part.getValue() != null)
          {
            buffer.append(!part.isEnabled() ? encode(part.getValue()) :
                          part.getValue());
          }
          if (e.hasMoreElements())
          {
            buffer.append("");
          }
        }
        else
        {
          break;
        }
      }
      // The URL with the parts added is parsed again so that the path and query can be taken out
      // separately.
      UrlParser parser = new UrlParser(buffer.toString());
      result.append(strings[19]);
      String host = getHost();
      // With a host set, the full URL goes on the request line; without one, only the path (with a
      // leading literal added if it is missing) and the query, if any.
      if (host != null)
      {
        result.append(parser.getFullUrl());
      }
      else
      {
        host = parser.getPath();
        if (!host.startsWith(""))
        {
          result.append("");
        }
        result.append(parser.getPath());
        String queryString = parser.getQuery();
        if (queryString != null)
        {
          result.append("");
          result.append(queryString);
        }
      }
    }
    else if (getMethod().equals(strings[7]))
    {
      // Unlike the other two branches, this uses getUrl() and not resolveUrl(), so the host
      // override does not rewrite the URL here.
      StringBuffer buffer = new StringBuffer(getUrl());
      UrlParser parser = new UrlParser(buffer.toString());
      result.append(strings[21]);
      String host = getHost();
      if (host != null)
      {
        result.append(parser.getFullUrl());
      }
      else
      {
        host = parser.getPath();
        if (!host.startsWith(""))
        {
          result.append("");
        }
        result.append(parser.getPath());
        String queryString = parser.getQuery();
        if (queryString != null)
        {
          result.append("");
          result.append(queryString);
        }
      }
    }
    else if (getMethod().equals(strings[20]))
    {
      // Same construction as the strings[2] branch, including the check against the stored url
      // field for the separator.
      String requestUrl = resolveUrl();
      StringBuffer buffer = new StringBuffer(requestUrl);
      Enumeration e = parts2.elements();
      boolean hasMore = e.hasMoreElements();
      if (hasMore)
      {
        if (url.indexOf("") == -1)
        {
          buffer.append("");
        }
        else
        {
          buffer.append("");
        }
      }
      while (true)
      {
        if (e.hasMoreElements())
        {
          NamePair part = (NamePair)e.nextElement();
          buffer.append(!part.isEnabled() ? encode(part.getName()) : part.getName());
          buffer.append("");
          if (part.getValue() != null)
          {
            buffer.append(!part.isEnabled() ? encode(part.getValue()) :
                          part.getValue());
          }
          if (e.hasMoreElements())
          {
            buffer.append("");
          }
        }
        else
        {
          break;
        }
      }
      UrlParser parser = new UrlParser(buffer.toString());
      result.append(strings[18]);
      String host = getHost();
      if (host != null)
      {
        result.append(parser.getFullUrl());
      }
      else
      {
        host = parser.getPath();
        if (!host.startsWith(""))
        {
          result.append("");
        }
        result.append(parser.getPath());
        String queryString = parser.getQuery();
        if (queryString != null)
        {
          result.append("");
          result.append(queryString);
        }
      }
    }
    // Added after every branch, including for methods that match none of the three.
    result.append(strings[17] + boundary);
    return result.toString();
  }

  /**
   * Joins all parts into one string in list order. Each name always goes through encode,
   * regardless of isEnabled, and a value is added with its literal only when it is non-null. No
   * parts gives an empty string. Any exception is wrapped in WrappedException.
   */
  protected String buildBody()
    throws WrappedException
  {
    StringBuffer result = new StringBuffer();
    synchronized (this)
    {
      try
      {
        Enumeration e = parts2.elements();
        if (e.hasMoreElements())
        {
          // Only for method strings[2] does the body start with an extra literal before the first
          // part.
          if (method.equals(strings[2]))
          {
            result.append("");
          }
          while (e.hasMoreElements())
          {
            NamePair part = (NamePair)e.nextElement();
            result.append(encode(part.getName()));
            String value = part.getValue();
            if (value != null)
            {
              result.append("");
              result.append(encode(value));
            }
            if (e.hasMoreElements())
            {
              result.append("");
            }
          }
        }
      }
      catch (Exception e)
      {
        throw new WrappedException(e.getMessage(), e);
      }
    }
    return result.toString();
  }

  /**
   * Writes the strings[25] header only when a username is set. A null password becomes "null"
   * through concatenation. This is called only from getBytes, so changing the credentials takes
   * effect on the next serialization.
   */
  private void updateCredentials()
        throws HeaderException
  {
    String plain = username;
    if (plain == null)
    {
      return;
    }
    plain = username + "" + password;
    ByteEncoder encoder = new ByteEncoder();
    byte[] encoded = encoder.encode(plain.getBytes());
    String base64 = new String(encoded);
    setHeader(strings[25],
                     strings[23] + base64);
  }

  /**
   * For method strings[7], builds the body and adds default length and type headers before
   * serializing; for every method it then chooses one of two headers by whether a host is set. The
   * body and credentials are recomputed on each call, so the output follows the current parts and
   * fields.
   */
  @Override
  public byte[] getBytes()
    throws HeaderException
  {
    if (method.equals(strings[7]))
    {
      try
      {
        String body = buildBody();
        // An empty body is not set, so a body left from an earlier call stays in place.
        if (body != null && body.length() > 0)
        {
          setBody(body);
        }
        // size of the bytes that follow the separator
        ByteArrayBuilder builder = new ByteArrayBuilder(super.getBytes());
        byte[] separator = {};
        long contentLength = builder.subArray(builder.indexOf(separator) + separator.length).toByteArray().length;
        // only the first part with a body is counted
        for (int i = 0; i < parts.size(); i++)
        {
          MimeEntity part = (MimeEntity)parts.get(i);
          if (part.getBody() != null)
          {
            // Adds the first part with a body, minus the byte length of strings[9]; later parts
            // are not counted, as the comment above says.
            contentLength = contentLength + part.getBody().length - strings[9].getBytes().length;
            break;
          }
        }
        // Headers are added only when absent, so a length computed on an earlier call, or one set
        // by the caller, is kept even if the body has changed since.
        if (getHeader(strings[12]) == null)
        {
          setHeader(new ParameterizedHeader(strings[12], strings[13]));
        }
        if (getHeader(strings[6]) == null)
        {
          setHeader(new ParameterizedHeader(strings[6], Long.toString(contentLength)));
        }
      }
      catch (WrappedException e)
      {
        throw new HeaderException(e.getMessage(), e);
      }
    }
    // The other header of the pair is not removed, so setting a host and clearing it again between
    // calls can leave both strings[8] and strings[10] headers.
    if (host != null)
    {
      updateCredentials();
      setHeader(strings[8], strings[11]);
    }
    else
    {
      setHeader(strings[10], strings[11]);
    }
    return super.getBytes();
  }

  public String getBoundary()
  {
    return boundary;
  }

  public void setBoundary(String boundary)
  {
    // No check is made; a null boundary is appended as "null" by the string concatenation in
    // buildQueryString.
    this.boundary = boundary;
  }

  /**
   * Percent-style escaper. Letters, digits and the nine marks - _ . ! ~ * ' ( ) pass through, and
   * a space becomes '+'. Every other char is written as escapeTable entries following the UTF-8
   * byte layout: one entry up to 0x7F, two up to 0x7FF, three above that. Each UTF-16 char is
   * handled on its own.
   */
  private String encode(String str)
  {
    if (!encodeValues)
    {
      // URLEncoder.encode(String) is the deprecated overload that uses the platform default
      // charset.
      return URLEncoder.encode(str);
    }
    StringBuffer buffer = new StringBuffer();
    int length = str.length();
    for (int i = 0; i < length; i++)
    {
      char c = str.charAt(i);
      if (('A' <= c) && (c <= 'Z'))
      {
        buffer.append(c);
      }
      else if (('a' <= c) && (c <= 'z'))
      {
        buffer.append(c);
      }
      else if (('0' <= c) && (c <= '9'))
      {
        buffer.append(c);
      }
      else if (' ' == c)
      {
        buffer.append('+');
      }
      else if (('-' == c) ||
               ('_' == c) ||
               ('.' == c) ||
               ('!' == c) ||
               ('~' == c) ||
               ('*' == c) ||
               ('\''== c) ||
               ('('== c) ||
               (')'== c))
      {
        buffer.append(c);
      }
      else if (c <= 0x7f)
      {
        buffer.append(escapeTable[(int)c]);
      }
      else if (c <= 0x07FF)
      {
        // For example 'é' (0xE9) gives 0xC0|(0xE9>>6)=0xC3 and 0x80|(0xE9&0x3F)=0xA9, so entries
        // 0xC3 and 0xA9 are appended.
        buffer.append(escapeTable[0xC0 | (c >> 6)]);
        buffer.append(escapeTable[0x80 | (c & 0x3F)]);
      }
      else
      {
        // For chars up to 0xFFFF the largest index reached is 0xE0|0xF=0xEF, so every lookup in
        // this method stays inside the 256-entry table.
        buffer.append(escapeTable[0xE0 | (c >> 12)]);
        buffer.append(escapeTable[0x80 | ((c >> 6) & 0x3F)]);
        buffer.append(escapeTable[0x80 | (c & 0x3F)]);
      }
    }
    return buffer.toString();
  }

  public boolean getEncodeValues()
  {
    return encodeValues;
  }

  public void setEncodeValues(boolean encodeValues)
  {
    this.encodeValues = encodeValues;
  }

  /**
   * Holds 26 entries; header names, method names and literals are looked up by fixed index all
   * through the class.
   */
  private static final String[] strings;
  /**
   * Holds 256 entries; encode reaches them by character code and by the UTF-8 lead and
   * continuation values it computes.
   */
  private static final String[] escapeTable;

  public static boolean debug = false;

  /**
   * When the array is shorter than two characters, its first character is XORed with 27 here,
   * before decodeString XORs it again.
   */
  private static char[] toXorArray(String str)
  {
    char[] buf = str.toCharArray();
    if (buf.length < 2) buf[0] ^= 27;
    return buf;
  }

  /**
   * XORs each character in place with one of five constants chosen by position mod 5, so the
   * pattern repeats every five characters; for example position 7 gives 7 % 5 = 2 and the constant
   * 72. The result is interned, so equal decoded strings share one instance.
   */
  private static String decodeString(char[] buf)
  {
    for (int i = 0; i < buf.length; i++)
    {
      int j = i % 5;
      switch (j)
      {
        case 0: j = 112; break;
        case 1: j = 104; break;
        case 2: j = 72;  break;
        case 3: j = 116; break;
        default: j = 27; break;
      }
      buf[i] ^= j;
    }
    return new String(buf).intern();
  }

  // decode the string tables
  static
  {
    // The static block runs when the class is initialized, before any instance field initializer
    // that reads strings, such as method and boundary.
    String[] values = new String[26];
    values[0] = decodeString(toXorArray(""));
    values[1] = decodeString(toXorArray(""));
    values[2] = decodeString(toXorArray(""));
    values[3] = decodeString(toXorArray(""));
    values[4] = decodeString(toXorArray(""));
    values[5] = decodeString(toXorArray(""));
    values[6] = decodeString(toXorArray(""));
    values[7] = decodeString(toXorArray(""));
    values[8] = decodeString(toXorArray(""));
    values[9] = decodeString(toXorArray(""));
    values[10] = decodeString(toXorArray(""));
    values[11] = decodeString(toXorArray(""));
    values[12] = decodeString(toXorArray(""));
    values[13] = decodeString(toXorArray(""));
    values[14] = decodeString(toXorArray(""));
    values[15] = decodeString(toXorArray(""));
    values[16] = decodeString(toXorArray(""));
    values[17] = decodeString(toXorArray(""));
    values[18] = decodeString(toXorArray(""));
    values[19] = decodeString(toXorArray(""));
    values[20] = decodeString(toXorArray(""));
    values[21] = decodeString(toXorArray(""));
    values[22] = decodeString(toXorArray(""));
    values[23] = decodeString(toXorArray(""));
    values[24] = decodeString(toXorArray(""));
    values[25] = decodeString(toXorArray(""));
    strings = values;
    // The same local is reused for the second table once the first has been stored in strings.
    values = new String[256];
    values[0] = decodeString(toXorArray(""));
    values[1] = decodeString(toXorArray(""));
    values[2] = decodeString(toXorArray(""));
    values[3] = decodeString(toXorArray(""));
    values[4] = decodeString(toXorArray(""));
    values[5] = decodeString(toXorArray(""));
    values[6] = decodeString(toXorArray(""));
    values[7] = decodeString(toXorArray(""));
    values[8] = decodeString(toXorArray(""));
    values[9] = decodeString(toXorArray(""));
    values[10] = decodeString(toXorArray(""));
    values[11] = decodeString(toXorArray(""));
    values[12] = decodeString(toXorArray(""));
    values[13] = decodeString(toXorArray(""));
    values[14] = decodeString(toXorArray(""));
    values[15] = decodeString(toXorArray(""));
    values[16] = decodeString(toXorArray(""));
    values[17] = decodeString(toXorArray(""));
    values[18] = decodeString(toXorArray(""));
    values[19] = decodeString(toXorArray(""));
    values[20] = decodeString(toXorArray(""));
    values[21] = decodeString(toXorArray(""));
    values[22] = decodeString(toXorArray(""));
    values[23] = decodeString(toXorArray(""));
    values[24] = decodeString(toXorArray(""));
    values[25] = decodeString(toXorArray(""));
    values[26] = decodeString(toXorArray(""));
    values[27] = decodeString(toXorArray(""));
    values[28] = decodeString(toXorArray(""));
    values[29] = decodeString(toXorArray(""));
    values[30] = decodeString(toXorArray(""));
    values[31] = decodeString(toXorArray(""));
    values[32] = decodeString(toXorArray(""));
    values[33] = decodeString(toXorArray(""));
    values[34] = decodeString(toXorArray(""));
    values[35] = decodeString(toXorArray(""));
    values[36] = decodeString(toXorArray(""));
    values[37] = decodeString(toXorArray(""));
    values[38] = decodeString(toXorArray(""));
    values[39] = decodeString(toXorArray(""));
    values[40] = decodeString(toXorArray(""));
    values[41] = decodeString(toXorArray(""));
    values[42] = decodeString(toXorArray(""));
    values[43] = decodeString(toXorArray(""));
    values[44] = decodeString(toXorArray(""));
    values[45] = decodeString(toXorArray(""));
    values[46] = decodeString(toXorArray(""));
    values[47] = decodeString(toXorArray(""));
    values[48] = decodeString(toXorArray(""));
    values[49] = decodeString(toXorArray(""));
    values[50] = decodeString(toXorArray(""));
    values[51] = decodeString(toXorArray(""));
    values[52] = decodeString(toXorArray(""));
    values[53] = decodeString(toXorArray(""));
    values[54] = decodeString(toXorArray(""));
    values[55] = decodeString(toXorArray(""));
    values[56] = decodeString(toXorArray(""));
    values[57] = decodeString(toXorArray(""));
    values[58] = decodeString(toXorArray(""));
    values[59] = decodeString(toXorArray(""));
    values[60] = decodeString(toXorArray(""));
    values[61] = decodeString(toXorArray(""));
    values[62] = decodeString(toXorArray(""));
    values[63] = decodeString(toXorArray(""));
    values[64] = decodeString(toXorArray(""));
    values[65] = decodeString(toXorArray(""));
    values[66] = decodeString(toXorArray(""));
    values[67] = decodeString(toXorArray(""));
    values[68] = decodeString(toXorArray(""));
    values[69] = decodeString(toXorArray(""));
    values[70] = decodeString(toXorArray(""));
    values[71] = decodeString(toXorArray(""));
    values[72] = decodeString(toXorArray(""));
    values[73] = decodeString(toXorArray(""));
    values[74] = decodeString(toXorArray(""));
    values[75] = decodeString(toXorArray(""));
    values[76] = decodeString(toXorArray(""));
    values[77] = decodeString(toXorArray(""));
    values[78] = decodeString(toXorArray(""));
    values[79] = decodeString(toXorArray(""));
    values[80] = decodeString(toXorArray(""));
    values[81] = decodeString(toXorArray(""));
    values[82] = decodeString(toXorArray(""));
    values[83] = decodeString(toXorArray(""));
    values[84] = decodeString(toXorArray(""));
    values[85] = decodeString(toXorArray(""));
    values[86] = decodeString(toXorArray(""));
    values[87] = decodeString(toXorArray(""));
    values[88] = decodeString(toXorArray(""));
    values[89] = decodeString(toXorArray(""));
    values[90] = decodeString(toXorArray(""));
    values[91] = decodeString(toXorArray(""));
    values[92] = decodeString(toXorArray(""));
    values[93] = decodeString(toXorArray(""));
    values[94] = decodeString(toXorArray(""));
    values[95] = decodeString(toXorArray(""));
    values[96] = decodeString(toXorArray(""));
    values[97] = decodeString(toXorArray(""));
    values[98] = decodeString(toXorArray(""));
    values[99] = decodeString(toXorArray(""));
    values[100] = decodeString(toXorArray(""));
    values[101] = decodeString(toXorArray(""));
    values[102] = decodeString(toXorArray(""));
    values[103] = decodeString(toXorArray(""));
    values[104] = decodeString(toXorArray(""));
    values[105] = decodeString(toXorArray(""));
    values[106] = decodeString(toXorArray(""));
    values[107] = decodeString(toXorArray(""));
    values[108] = decodeString(toXorArray(""));
    values[109] = decodeString(toXorArray(""));
    values[110] = decodeString(toXorArray(""));
    values[111] = decodeString(toXorArray(""));
    values[112] = decodeString(toXorArray(""));
    values[113] = decodeString(toXorArray(""));
    values[114] = decodeString(toXorArray(""));
    values[115] = decodeString(toXorArray(""));
    values[116] = decodeString(toXorArray(""));
    values[117] = decodeString(toXorArray(""));
    values[118] = decodeString(toXorArray(""));
    values[119] = decodeString(toXorArray(""));
    values[120] = decodeString(toXorArray(""));
    values[121] = decodeString(toXorArray(""));
    values[122] = decodeString(toXorArray(""));
    values[123] = decodeString(toXorArray(""));
    values[124] = decodeString(toXorArray(""));
    values[125] = decodeString(toXorArray(""));
    values[126] = decodeString(toXorArray(""));
    values[127] = decodeString(toXorArray(""));
    values[128] = decodeString(toXorArray(""));
    values[129] = decodeString(toXorArray(""));
    values[130] = decodeString(toXorArray(""));
    values[131] = decodeString(toXorArray(""));
    values[132] = decodeString(toXorArray(""));
    values[133] = decodeString(toXorArray(""));
    values[134] = decodeString(toXorArray(""));
    values[135] = decodeString(toXorArray(""));
    values[136] = decodeString(toXorArray(""));
    values[137] = decodeString(toXorArray(""));
    values[138] = decodeString(toXorArray(""));
    values[139] = decodeString(toXorArray(""));
    values[140] = decodeString(toXorArray(""));
    values[141] = decodeString(toXorArray(""));
    values[142] = decodeString(toXorArray(""));
    values[143] = decodeString(toXorArray(""));
    values[144] = decodeString(toXorArray(""));
    values[145] = decodeString(toXorArray(""));
    values[146] = decodeString(toXorArray(""));
    values[147] = decodeString(toXorArray(""));
    values[148] = decodeString(toXorArray(""));
    values[149] = decodeString(toXorArray(""));
    values[150] = decodeString(toXorArray(""));
    values[151] = decodeString(toXorArray(""));
    values[152] = decodeString(toXorArray(""));
    values[153] = decodeString(toXorArray(""));
    values[154] = decodeString(toXorArray(""));
    values[155] = decodeString(toXorArray(""));
    values[156] = decodeString(toXorArray(""));
    values[157] = decodeString(toXorArray(""));
    values[158] = decodeString(toXorArray(""));
    values[159] = decodeString(toXorArray(""));
    values[160] = decodeString(toXorArray(""));
    values[161] = decodeString(toXorArray(""));
    values[162] = decodeString(toXorArray(""));
    values[163] = decodeString(toXorArray(""));
    values[164] = decodeString(toXorArray(""));
    values[165] = decodeString(toXorArray(""));
    values[166] = decodeString(toXorArray(""));
    values[167] = decodeString(toXorArray(""));
    values[168] = decodeString(toXorArray(""));
    values[169] = decodeString(toXorArray(""));
    values[170] = decodeString(toXorArray(""));
    values[171] = decodeString(toXorArray(""));
    values[172] = decodeString(toXorArray(""));
    values[173] = decodeString(toXorArray(""));
    values[174] = decodeString(toXorArray(""));
    values[175] = decodeString(toXorArray(""));
    values[176] = decodeString(toXorArray(""));
    values[177] = decodeString(toXorArray(""));
    values[178] = decodeString(toXorArray(""));
    values[179] = decodeString(toXorArray(""));
    values[180] = decodeString(toXorArray(""));
    values[181] = decodeString(toXorArray(""));
    values[182] = decodeString(toXorArray(""));
    values[183] = decodeString(toXorArray(""));
    values[184] = decodeString(toXorArray(""));
    values[185] = decodeString(toXorArray(""));
    values[186] = decodeString(toXorArray(""));
    values[187] = decodeString(toXorArray(""));
    values[188] = decodeString(toXorArray(""));
    values[189] = decodeString(toXorArray(""));
    values[190] = decodeString(toXorArray(""));
    values[191] = decodeString(toXorArray(""));
    values[192] = decodeString(toXorArray(""));
    values[193] = decodeString(toXorArray(""));
    values[194] = decodeString(toXorArray(""));
    values[195] = decodeString(toXorArray(""));
    values[196] = decodeString(toXorArray(""));
    values[197] = decodeString(toXorArray(""));
    values[198] = decodeString(toXorArray(""));
    values[199] = decodeString(toXorArray(""));
    values[200] = decodeString(toXorArray(""));
    values[201] = decodeString(toXorArray(""));
    values[202] = decodeString(toXorArray(""));
    values[203] = decodeString(toXorArray(""));
    values[204] = decodeString(toXorArray(""));
    values[205] = decodeString(toXorArray(""));
    values[206] = decodeString(toXorArray(""));
    values[207] = decodeString(toXorArray(""));
    values[208] = decodeString(toXorArray(""));
    values[209] = decodeString(toXorArray(""));
    values[210] = decodeString(toXorArray(""));
    values[211] = decodeString(toXorArray(""));
    values[212] = decodeString(toXorArray(""));
    values[213] = decodeString(toXorArray(""));
    values[214] = decodeString(toXorArray(""));
    values[215] = decodeString(toXorArray(""));
    values[216] = decodeString(toXorArray(""));
    values[217] = decodeString(toXorArray(""));
    values[218] = decodeString(toXorArray(""));
    values[219] = decodeString(toXorArray(""));
    values[220] = decodeString(toXorArray(""));
    values[221] = decodeString(toXorArray(""));
    values[222] = decodeString(toXorArray(""));
    values[223] = decodeString(toXorArray(""));
    values[224] = decodeString(toXorArray(""));
    values[225] = decodeString(toXorArray(""));
    values[226] = decodeString(toXorArray(""));
    values[227] = decodeString(toXorArray(""));
    values[228] = decodeString(toXorArray(""));
    values[229] = decodeString(toXorArray(""));
    values[230] = decodeString(toXorArray(""));
    values[231] = decodeString(toXorArray(""));
    values[232] = decodeString(toXorArray(""));
    values[233] = decodeString(toXorArray(""));
    values[234] = decodeString(toXorArray(""));
    values[235] = decodeString(toXorArray(""));
    values[236] = decodeString(toXorArray(""));
    values[237] = decodeString(toXorArray(""));
    values[238] = decodeString(toXorArray(""));
    values[239] = decodeString(toXorArray(""));
    values[240] = decodeString(toXorArray(""));
    values[241] = decodeString(toXorArray(""));
    values[242] = decodeString(toXorArray(""));
    values[243] = decodeString(toXorArray(""));
    values[244] = decodeString(toXorArray(""));
    values[245] = decodeString(toXorArray(""));
    values[246] = decodeString(toXorArray(""));
    values[247] = decodeString(toXorArray(""));
    values[248] = decodeString(toXorArray(""));
    values[249] = decodeString(toXorArray(""));
    values[250] = decodeString(toXorArray(""));
    values[251] = decodeString(toXorArray(""));
    values[252] = decodeString(toXorArray(""));
    values[253] = decodeString(toXorArray(""));
    values[254] = decodeString(toXorArray(""));
    values[255] = decodeString(toXorArray(""));
    // Assigned last, so escapeTable is complete before encode can run.
    escapeTable = values;
  }
}
