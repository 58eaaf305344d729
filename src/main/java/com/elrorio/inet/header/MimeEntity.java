/*
 * Models a MIME entity as an ordered list of headers, a body, and child entities for multipart
 * content. The byte-array constructor splits its input into header bytes and body bytes.
 * parseHeaders joins folded lines and feeds each header through addHeader. parseMultipart reads
 * the boundary parameter of the header that setContentType writes and recursively builds parts.
 * serialize rebuilds the bytes from headers, body and parts, but returns the original input while
 * neither this entity nor any nested part is modified. Every mutator sets the shared modified flag
 * and keeps the headers vector and headerMap in step.
 */
package com.elrorio.inet.header;

import com.elrorio.inet.encoding.Base64Encoder;
import com.elrorio.inet.encoding.Encoder;
import com.elrorio.inet.encoding.EncoderFactory;
import com.elrorio.util.ByteArrayBuilder;
import com.elrorio.util.ByteTokenizer;
import com.elrorio.util.StartupCheck;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class MimeEntity
  implements Serializable
{
  /**
   * Body set by callers through setBody, setText or setFile; serialize encodes it on output.
   */
  protected byte[] rawBody = null;
  /**
   * Body as read by the parsing constructor, still in transfer-encoded form; serialize writes it
   * back without re-encoding.
   */
  protected byte[] encodedBody = null;
  /**
   * Exact bytes given to the parsing constructor, returned by serialize while nothing has been
   * modified.
   */
  protected byte[] originalData = null;
  
  protected String contentType = null;
  protected String transferEncoding = null;
  /**
   * Headers in insertion order, which is also output order; may hold several entries with the same
   * name.
   */
  protected Vector headers = new Vector();
  protected Vector parts = new Vector();
  /**
   * Maps each lowercase header name to the header most recently added or set under that name.
   */
  protected Hashtable headerMap = new Hashtable();
  protected boolean modified = false;
  private File file = null;
  /**
   * When true, the no-arg constructor skips StartupCheck and the vector reset.
   */
  public static boolean tamperFlag;
  /**
   * Table built once in the static block; its entries serve as header names, separators, charset
   * names and message text throughout.
   */
  private static final String[] strings;
  
  /**
   * Throws RuntimeException with the check's message when StartupCheck reports invalid, unless
   * tamperFlag is set; the vectors already start empty from their declarations.
   */
  public MimeEntity()
  {
    StartupCheck check = new StartupCheck();
    if (!tamperFlag)
    {
      if (!check.isValid()) {
        throw new RuntimeException(check.getMessage());
      }
      
      headers = new Vector();
      parts = new Vector();
    }
  }
  
  /**
   * Parsing calls addHeader and addPart, which set modified, so the finally block clears it to let
   * an untouched parsed entity round-trip. Any failure is rethrown as HeaderException carrying the
   * cause.
   */
  public MimeEntity(byte[] data)
    throws HeaderException
  {
    originalData = data;
    
    try
    {
      ByteArrayBuilder b = new ByteArrayBuilder(data);
      ByteArrayBuilder headers = new ByteArrayBuilder();
      ByteArrayBuilder parts = new ByteArrayBuilder();
      
      // If separator strings[12] is found, the bytes before it are headers and the bytes from four
      // past its start are body.
      int headerLen = b.indexOf(strings[12].getBytes());
      if (headerLen != -1)
      {
        headers.append(b.subArray(0, headerLen));
        parts.append(b.subArray(headerLen + 4));
      }
      else
      {
        // No blank line found: split line by line into header and body
        ByteTokenizer tok = new ByteTokenizer(b, strings[11].getBytes(), true, false);
        // Once a line is neither a continuation nor contains a colon (byte 58), every later line
        // goes to the body, even lines with colons.
        boolean inBody = false;
        while (tok.hasMoreElements())
        {
          ByteArrayBuilder line = (ByteArrayBuilder)tok.nextElement();
          // A line starting with space (32) or tab (9) stays with the headers as a folded
          // continuation.
          if ((!inBody) && ((line.indexOf((byte)32) == 0) || (line.indexOf((byte)9) == 0)))
          {
            headers.append(line);
            headers.append(strings[11].getBytes());
          }
          else if ((!inBody) && (line.indexOf((byte)58) != -1))
          {
            headers.append(line);
            headers.append(strings[11].getBytes());
          }
          else
          {
            inBody = true;
            parts.append(line);
            parts.append(strings[11].getBytes());
          }
        }
      }
      // Headers must be parsed first, because parseMultipart reads the boundary from the parsed
      // type header.
      parseHeaders(headers);
      parseMultipart(parts);
    }
    catch (Exception ex)
    {
      throw new HeaderException(ex.getMessage(), ex);
    }
    finally
    {
      modified = false;
    }
  }
  
  public byte[] serialize()
    throws HeaderException
  {
    // isModified checks every nested part too, so a change anywhere in the tree forces a full
    // rebuild.
    if ((originalData != null) && (!isModified())) {
      return originalData;
    }
    try
    {
      ByteArrayBuilder result = new ByteArrayBuilder();
      for (int i = 0; i < headers.size(); i++)
      {
        // Each header is written through its toString and followed by strings[11], using charset
        // strings[1].
        result.append(((ParameterizedHeader)headers.elementAt(i)).toString(), strings[1]);
        result.append(strings[11], strings[1]);
      }
      // A caller-set body is encoded now with the encoder named by getEncodingName; when no
      // encoder matches, the bytes go out unchanged.
      if ((rawBody != null) && (rawBody.length > 0))
      {
        result.append(strings[11], strings[1]);
        Encoder enc = EncoderFactory.getEncoder(getEncodingName());
        if (enc == null)
        {
          result.append(rawBody);
        }
        else
        {
          char[] bodyB = enc.encode(rawBody);
          if ((enc instanceof Base64Encoder))
          {
            // Wrap the encoded output every 64 characters
            for (int j = 0; j < bodyB.length; j++)
            {
              // For 130 encoded characters, newlines go before indexes 64 and 128, giving lines of
              // 64, 64 and 2; index 0 gets none.
              if ((j % 64 == 0) && (j > 0)) {
                result.append('\n');
              }
              result.append(bodyB[j]);
            }
          }
          else
          {
            result.append(new String(bodyB), strings[1]);
          }
        }
        if (parts.size() > 0) {
          result.append(strings[11], strings[1]);
        }
        for (int i = 0; i < parts.size(); i++)
        {
          // The first part gets an extra separator only when rawBody is non-null; each later part
          // always gets one before its delimiter.
          if (i == 0)
          {
            if (rawBody != null) {
              result.append(strings[11], strings[1]);
            }
          }
          else
          {
            result.append(strings[11], strings[1]);
          }
          // A delimiter is strings[10], then the value from getFileName (the same strings[3]
          // parameter parseMultipart treats as the boundary), then strings[11]; each part then
          // serializes itself recursively.
          result.append(strings[10], strings[1]);
          result.append(getFileName(), strings[1]);
          result.append(strings[11], strings[1]);
          MimeEntity part = (MimeEntity)parts.elementAt(i);
          result.append(part.serialize());
        }
      }
      else
      {
        // Without a caller-set body, encodedBody is written as received, followed by a separator
        // when parts follow.
        result.append(strings[11], strings[1]);
        byte[] body = encodedBody;
        if ((body != null) && (body.length > 0))
        {
          result.append(encodedBody);
          if (parts.size() > 0) {
            result.append(strings[11], strings[1]);
          }
        }
        for (int i = 0; i < parts.size(); i++)
        {
          if (i != 0) {
            result.append(strings[11], strings[1]);
          }
          result.append(strings[10], strings[1]);
          result.append(getFileName(), strings[1]);
          result.append(strings[11], strings[1]);
          MimeEntity part = (MimeEntity)parts.elementAt(i);
          result.append(part.serialize());
        }
      }
      // The closing delimiter wraps the boundary in strings[10] on both sides.
      if (parts.size() > 0)
      {
        result.append(strings[11], strings[1]);
        result.append(strings[10], strings[1]);
        result.append(getFileName(), strings[1]);
        result.append(strings[10], strings[1]);
        result.append(strings[11], strings[1]);
      }
      return result.toByteArray();
    }
    catch (UnsupportedEncodingException e1)
    {
      throw new HeaderException(strings[19], e1);
    }
  }
  
  // changed itself, or in one of its parts
  private boolean isModified()
  {
    // Recursion reaches every nesting level, so one changed grandchild marks all its ancestors as
    // modified.
    for (int i = 0; i < parts.size(); i++) {
      if (((MimeEntity)parts.elementAt(i)).isModified()) {
        return true;
      }
    }
    return modified;
  }

  private void parseMultipart(ByteArrayBuilder multipart)
    throws UnsupportedEncodingException, HeaderException
  {
    ParameterizedHeader type = getHeader(strings[4]);
    // The body is split only when the type header's value starts with strings[2] and it carries a
    // strings[3] parameter; otherwise the whole body is kept as encodedBody.
    if ((type == null) || (!type.getQuotedValue().toLowerCase().startsWith(strings[2])))
    {
      encodedBody = multipart.toByteArray();
      return;
    }
    HeaderParameter boundary = type.getParameter(strings[3]);
    if (boundary == null)
    {
      encodedBody = multipart.toByteArray();
      return;
    }
    boundary = type.getParameter(strings[3]);
    // Part separator: strings[9], the boundary with all double quotes removed, then strings[11].
    String boundaryStr = strings[9] + stripChar(boundary.value.trim(), '"') + strings[11];
    
    // The closing delimiter is searched with prefix strings[9], then strings[10]; everything from
    // it on is dropped, and the whole body is kept when neither is found.
    int boundIndex = multipart.indexOf(strings[9] + stripChar(boundary.value.trim(), '"') + strings[10], strings[1]);
    if (boundIndex == -1) {
      boundIndex = multipart.indexOf(strings[10] + stripChar(boundary.value.trim(), '"') + strings[10], strings[1]);
    }
    if (boundIndex == -1) {
      multipart = multipart.subArray(0);
    } else {
      multipart = multipart.subArray(0, boundIndex);
    }
    // A body starting with strings[10] gets strings[11] prepended before tokenizing.
    if (multipart.startsWith2(strings[10], strings[1]))
    {
      ByteArrayBuilder b = new ByteArrayBuilder();
      b.append(strings[11], strings[1]);
      b.append(multipart);
      multipart = b;
    }
    ByteTokenizer tok = new ByteTokenizer(multipart, boundaryStr.getBytes(strings[1]), true, false);
    // The first token, the text before the first separator, becomes encodedBody; each later token
    // is parsed recursively into a child entity.
    if (tok.hasMoreElements()) {
      encodedBody = tok.nextToken().toByteArray();
    }
    while (tok.hasMoreElements())
    {
      ByteArrayBuilder part = tok.nextToken();
      
      MimeEntity e = new MimeEntity(part.toByteArray());
      // addPart keeps the parsed boundary because getFileName is no longer null, but it removes
      // this entity's strings[0] header.
      addPart(e);
    }
  }
  
  /**
   * Splits on CR LF (bytes 13, 10), joins continuation lines, and passes each joined header to
   * ParameterizedHeader.parse and then addHeader.
   */
  private void parseHeaders(ByteArrayBuilder headers)
    throws UnsupportedEncodingException, HeaderException
  {
    byte[] g = { 13, 10 };
    ByteTokenizer tok = new ByteTokenizer(headers, g, true);
    
    ByteArrayBuilder line = tok.nextToken();
    ByteArrayBuilder header = new ByteArrayBuilder();
    
    // With no CR LF at all, the single line is parsed alone and kept only if it yields a name.
    if (!tok.hasMoreElements())
    {
      ParameterizedHeader hdr = new ParameterizedHeader();
      hdr.parse(headers);
      if (hdr.hasName()) {
        addHeader(hdr);
      }
    }
    while (tok.hasMoreElements())
    {
      boolean foundLastEntry = false;
      // Accumulates the current line plus following continuations, each losing its first
      // whitespace character; "A: b" followed by " c" gives "A: bc".
      header.append(line);
      line = tok.nextToken();
      // Folded continuation lines start with a space or a tab
      while ((line.startsWith2(" ", strings[1])) || (line.startsWith2("\t", strings[1])))
      {
        header.append(line.subArray(1));
        if (!tok.hasMoreElements())
        {
          foundLastEntry = true;
          break;
        }
        line = tok.nextToken();
      }
      // Accumulations that are blank after trimming are skipped.
      int headerCount = header.toString().trim().length();
      if (headerCount > 0)
      {
        ParameterizedHeader hdr = new ParameterizedHeader();
        hdr.parse(header);
        addHeader(hdr);
      }
      header = new ByteArrayBuilder();
      
      // When the tokenizer runs out and the last line was not a continuation, that line is still
      // pending and is parsed here so it is not lost.
      if ((!tok.hasMoreElements()) && (!foundLastEntry))
      {
        header.append(line);
        ParameterizedHeader hdr = new ParameterizedHeader();
        hdr.parse(header);
        addHeader(hdr);
      }
    }
  }
  
  /**
   * Removes every occurrence of c; stripChar("\"abc\"", '"') gives "abc".
   */
  protected static String stripChar(String s, char c)
  {
    int len = s.length();
    StringBuffer buff = new StringBuffer(len);
    for (int i = 0; i < len; i++)
    {
      char b = s.charAt(i);
      if (b != c) {
        buff.append(b);
      }
    }
    return buff.toString();
  }
  
  /**
   * The field update feeds getContentType; setHeader replaces an existing type header in place or
   * appends one.
   */
  public void setContentType(String type)
    throws HeaderException
  {
    synchronized (this)
    {
      contentType = type;
    }
    setHeader(new ParameterizedHeader(strings[4], type));
  }
  
  public String getContentType()
  {
    return contentType;
  }
  
  /**
   * Returns the quoted value of header strings[0], or null when it is absent; serialize uses it to
   * pick an encoder.
   */
  public String getEncodingName()
  {
    ParameterizedHeader header = getHeader(strings[0]);
    if (header == null) {
      return null;
    }
    return header.getQuotedValue();
  }
  
  /**
   * Stores only the file reference; the body becomes the bytes of strings[18], and loadFile is
   * what reads file contents.
   */
  public void setFile(File file)
  {
    modified = true;
    this.file = file;
    rawBody = strings[18].getBytes();
    encodedBody = null;
  }
  
  public File getFile()
  {
    return file;
  }
  
  /**
   * Uses the platform default charset and leaves the headers untouched.
   */
  public void setText(String text)
  {
    synchronized (this)
    {
      setBody(text.getBytes());
    }
  }
  
  public void setText(String text, String charSet)
    throws HeaderException
  {
    synchronized (this)
    {
      modified = true;
      try
      {
        // A null charSet falls back to the platform default charset.
        rawBody = charSet == null ? text.getBytes() : text.getBytes(charSet);
        encodedBody = null;
      }
      catch (UnsupportedEncodingException e)
      {
        throw new HeaderException(strings[16] + charSet + strings[15], e);
      }
      // Ensures a type header exists, defaulting its value to strings[14].
      ParameterizedHeader header = getHeader(strings[4]);
      if (header == null) {
        header = new ParameterizedHeader(strings[4], strings[14]);
      }
      String type = header.getQuotedValue().toLowerCase();
      // For values starting with strings[13], adds a strings[7] parameter naming the charset, or
      // strings[1] when none was given.
      if (type.startsWith(strings[13]))
      {
        if (charSet == null) {
          header.addParameter(new HeaderParameter(strings[7], strings[1]));
        } else {
          header.addParameter(new HeaderParameter(strings[7], charSet));
        }
      }
      setHeader(header);
    }
  }
  
  public void setBody(String body)
  {
    setBody(body.getBytes());
  }
  
  /**
   * Returns only rawBody, so a parsed entity, whose body sits in encodedBody, yields null here.
   */
  public byte[] getBody()
  {
    return rawBody;
  }
  
  public byte[] getBytes()
    throws HeaderException
  {
    return serialize();
  }
  
  public void setBody(byte[] body)
  {
    synchronized (this)
    {
      modified = true;
      rawBody = body;
      encodedBody = null;
    }
  }
  
  /**
   * Reads the whole file in 1024-byte chunks and hands it to setBody; the stream is closed in
   * finally even when reading fails.
   */
  public void loadFile(File file)
    throws IOException
  {
    synchronized (this)
    {
      FileInputStream s = new FileInputStream(file);
      try
      {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        int read = 0;
        while ((read = s.read(b)) != -1) {
          out.write(b, 0, read);
        }
        setBody(out.toByteArray());
      }
      catch (IOException e)
      {
        throw e;
      }
      finally
      {
        s.close();
      }
    }
  }
  
  public String getHeaderValue(String name)
  {
    ParameterizedHeader header = getHeader(name);
    if (header == null) {
      return null;
    }
    return header.getQuotedValue();
  }
  
  /**
   * Tries a direct lookup by lowercase name, then scans all keys case-insensitively; returns null
   * when no key matches.
   */
  public ParameterizedHeader getHeader(String name)
  {
    ParameterizedHeader retVal = (ParameterizedHeader)headerMap.get(name.toLowerCase());
    if (retVal == null)
    {
      Enumeration e = headerMap.keys();
      while (e.hasMoreElements())
      {
        String nextKey = (String)e.nextElement();
        if (nextKey.equalsIgnoreCase(name))
        {
          retVal = (ParameterizedHeader)headerMap.get(nextKey);
          break;
        }
      }
    }
    return retVal;
  }
  
  /**
   * Decodes with the charset from parameter strings[7], else strings[8]. An unsupported charset
   * falls back to the platform default, while any other exception or a null body yields "".
   */
  public String getText()
    throws HeaderException
  {
    String text = null;
    byte[] bodyBytes = null;
    try
    {
      String charSet = null;
      ParameterizedHeader header = getHeader(strings[4]);
      if (header != null)
      {
        HeaderParameter p = header.getParameter(strings[7]);
        if (p != null) {
          charSet = p.getQuotedValue();
        }
      }
      if (charSet == null) {
        charSet = strings[8];
      }
      bodyBytes = getDecodedBody();
      if (bodyBytes != null) {
        text = new String(bodyBytes, charSet);
      }
    }
    catch (UnsupportedEncodingException e)
    {
      text = new String(bodyBytes);
    }
    catch (Exception e) {}
    if (text == null) {
      text = "";
    }
    return text;
  }
  
  /**
   * For parsed bodies, builds chars from encodedBody with charset strings[1] and decodes them with
   * the encoder named by header strings[0], or returns the bytes as is when there is no encoder.
   * Caller-set bodies return rawBody unencoded, and exceptions are printed and give null.
   */
  public byte[] getDecodedBody()
    throws HeaderException
  {
    byte[] retVal = null;
    try
    {
      if (encodedBody != null)
      {
        Encoder enc = null;
        
        ParameterizedHeader header = getHeader(strings[0]);
        if (header != null) {
          enc = EncoderFactory.getEncoder(header.getQuotedValue());
        }
        if (enc != null) {
          return enc.decode(new String(encodedBody, strings[1]).toCharArray());
        }
        return encodedBody;
      }
      retVal = rawBody;
    }
    catch (UnsupportedEncodingException e)
    {
      e.printStackTrace();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return retVal;
  }
  
  /**
   * Prefers the received encoded form and falls back to the caller-set body.
   */
  public byte[] getRawBody()
  {
    byte[] retVal = encodedBody;
    if (retVal == null) {
      retVal = rawBody;
    }
    return retVal;
  }
  
  /**
   * Returns the trimmed strings[3] parameter of the type header, which serialize and addPart use
   * as the multipart boundary; null when either is absent.
   */
  public String getFileName()
    throws HeaderException
  {
    ParameterizedHeader h = getHeader(strings[4]);
    if (h == null) {
      return null;
    }
    HeaderParameter p = h.getParameter(strings[3]);
    if (p == null) {
      return null;
    }
    return p.getQuotedValue().trim();
  }
  
  /**
   * For example, Math.random() returning 0.5 gives "500.0".
   */
  private String randomSuffix()
  {
    return Double.toString(Math.random() * 1000.0D);
  }
  
  /**
   * Creates a boundary only when none exists yet, from strings[6], the current milliseconds and
   * randomSuffix. It is attached to the existing type header if that header's value starts with
   * strings[2], otherwise to a new header with value strings[5].
   */
  public void addPart(MimeEntity part)
    throws HeaderException
  {
    synchronized (this)
    {
      modified = true;
      parts.addElement(part);
      if (getFileName() == null)
      {
        String boundary = strings[6] + Long.toString(System.currentTimeMillis()) + "" + randomSuffix();
        
        ParameterizedHeader contentType = getHeader(strings[4]);
        ParameterizedHeader multipartHeader = new ParameterizedHeader(strings[4], strings[5]);
        if ((contentType != null) && (contentType.getQuotedValue().startsWith(strings[2]))) {
          multipartHeader = contentType;
        }
        multipartHeader.addParameter(new HeaderParameter(strings[3], boundary));
        setHeader(multipartHeader);
        
        // The field becomes strings[5] even when an existing type header was reused.
        this.contentType = new String(strings[5]);
      }
      // Runs on every call, so an entity with parts never keeps a strings[0] header.
      removeHeader(strings[0]);
    }
  }
  
  public Enumeration getParts()
  {
    return parts.elements();
  }
  
  public void removePart(int i)
  {
    synchronized (this)
    {
      modified = true;
      // Throws ArrayIndexOutOfBoundsException for an index outside the parts list, after modified
      // is already set.
      parts.removeElementAt(i);
    }
  }
  
  public void clearParts()
  {
    synchronized (this)
    {
      modified = true;
      parts.clear();
    }
  }
  
  /**
   * Appends even when the name already exists, so the list may hold duplicates while the map keeps
   * only the latest; a strings[17] header also updates the contentType field.
   */
  public void addHeader(ParameterizedHeader header)
  {
    synchronized (this)
    {
      modified = true;
      String name = header.name.toLowerCase();
      if (name.equals(strings[17])) {
        contentType = header.value;
      }
      headers.addElement(header);
      headerMap.put(header.getName().toLowerCase(), header);
    }
  }
  
  /**
   * Replaces the first list entry whose name matches case-insensitively, leaving later duplicates,
   * or appends through addHeader. The in-place path does not update the contentType field.
   */
  public void setHeader(ParameterizedHeader header)
  {
    synchronized (this)
    {
      modified = true;
      int index = indexOfHeader(header.name);
      if (index != -1) {
        headers.set(index, header);
      } else {
        addHeader(header);
      }
      headerMap.put(header.name.toLowerCase(), header);
    }
  }
  
  public void setHeader(String name, String value)
    throws HeaderException
  {
    synchronized (this)
    {
      setHeader(new ParameterizedHeader(name, value));
    }
  }
  
  /**
   * Returns the index of the first case-insensitive name match, or -1.
   */
  private int indexOfHeader(String name)
  {
    int retVal = -1;
    for (int i = 0; i < headers.size(); i++)
    {
      ParameterizedHeader header = (ParameterizedHeader)headers.elementAt(i);
      if (header.name.toLowerCase().equals(name.toLowerCase()))
      {
        retVal = i;
        break;
      }
    }
    return retVal;
  }
  
  public void addHeader(String name, String value)
    throws HeaderException
  {
    addHeader(new ParameterizedHeader(name, value));
  }
  
  /**
   * Returns without setting modified when the map has no such name; otherwise removes every list
   * entry with that name.
   */
  public void removeHeader(String name)
  {
    if (!headerMap.containsKey(name.toLowerCase())) {
      return;
    }
    modified = true;
    Vector found = new Vector();
    for (int i = 0; i < headers.size(); i++)
    {
      ParameterizedHeader header = (ParameterizedHeader)headers.elementAt(i);
      if (header.getName().equalsIgnoreCase(name)) {
        found.add(header);
      }
    }
    for (int i = 0; i < found.size(); i++) {
      headers.remove(found.elementAt(i));
    }
    headerMap.remove(name.toLowerCase());
  }
  
  public Enumeration getHeaders()
  {
    return headers.elements();
  }
  
  /**
   * Collects all matching headers in list order into a new vector, so later changes do not affect
   * the returned enumeration.
   */
  public Enumeration getHeaders(String name)
  {
    Vector retVal = new Vector();
    for (int i = 0; i < headers.size(); i++)
    {
      ParameterizedHeader header = (ParameterizedHeader)headers.elementAt(i);
      if (header.getName().equalsIgnoreCase(name)) {
        retVal.addElement(header);
      }
    }
    return retVal.elements();
  }
  
  public MimeEntity getPart(int i)
  {
    return (MimeEntity)parts.elementAt(i);
  }
  
  /**
   * XORs each character with a key chosen by its position modulo 5 (90, 9, 116, 106, 69); index 7
   * uses key 116. The result is interned.
   */
  private static String decode(String s)
  {
    char[] chars = s.toCharArray();
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      switch (i % 5)
      {
      case 0: 
        key = 90;
        break;
      case 1: 
        key = 9;
        break;
      case 2: 
        key = 116;
        break;
      case 3: 
        key = 106;
        break;
      default: 
        key = 69;
      }
      chars[i] = ((char)(chars[i] ^ key));
    }
    return new String(chars).intern();
  }
  
  /**
   * Fills all twenty entries once at class load; each index from 0 to 19 is used by the methods
   * above.
   */
  static
  {
    String[] decoded = new String[20];
    decoded[0] = decode("");
    decoded[1] = decode("");
    decoded[2] = decode("");
    decoded[3] = decode("");
    decoded[4] = decode("");
    decoded[5] = decode("");
    decoded[6] = decode("");
    decoded[7] = decode("");
    decoded[8] = decode("");
    decoded[9] = decode("");
    decoded[10] = decode("");
    decoded[11] = decode("");
    decoded[12] = decode("");
    decoded[13] = decode("");
    decoded[14] = decode("");
    decoded[15] = decode("");
    decoded[16] = decode("");
    decoded[17] = decode("");
    decoded[18] = decode("");
    decoded[19] = decode("");
    strings = decoded;
  }
}
