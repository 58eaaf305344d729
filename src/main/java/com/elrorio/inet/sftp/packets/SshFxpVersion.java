/*
 * Represents a version packet, under type code 2, holding a version number and a map from
 * extension name to raw extension bytes. Unlike the other packets it carries no request id:
 * readFrom starts at the version. writeTo skips super.writeTo and emits only the type byte, the
 * version and the extension pairs. The map is copied in at construction and exposed read-only.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SshFxpVersion
  extends SftpPacket
{
  public static final int TYPE = 2;
  private final int version;
  /**
   * Keys are decoded Strings and values are byte arrays. writeTo and toString cast entries to
   * exactly these types, so any other types passed in through the constructor cause a
   * ClassCastException there.
   */
  private final Map extensions = new HashMap();
  
  /**
   * The loop stops when available() reports zero, so in must hold only this packet's remaining
   * bytes.
   */
  public static SftpPacket readFrom(InputStream in, String encoding)
    throws IOException
  {
    int CS = SftpFileAttributes.cs;
    
    int version = SshUint32.readIntFrom(in);
    Map extensions = new HashMap();
    // extension name/data pairs fill the rest of the packet
    while (in.available() > 0)
    {
      // The name is decoded with the encoding while the data stays raw; a repeated name overwrites
      // the earlier pair in the HashMap.
      extensions.put(SshString.readValue(in, encoding), SshString.readValue(in));
      if (CS != 0) {
        break;
      }
    }
    SftpPacket pkt = new SshFxpVersion(version, extensions);
    
    return pkt;
  }
  
  public SshFxpVersion(int version, Map extensions)
  {
    super(2);
    Preconditions.checkNotNull(extensions);
    this.version = version;
    // putAll copies the entries, so later changes to the caller's map do not reach this packet,
    // but the byte arrays themselves are shared.
    this.extensions.putAll(extensions);
  }
  
  public int getVersion()
  {
    return this.version;
  }
  
  public Map getExtensions()
  {
    return Collections.unmodifiableMap(this.extensions);
  }
  
  public void writeTo(OutputStream out, String encoding)
    throws IOException
  {
    int CS = SftpFileAttributes.cs;
    
    Preconditions.checkNotNull(out);
    
    // The type byte is written here instead of through super.writeTo; readFrom reads no id, so
    // nothing but the type may come before the version.
    SshByte.writeIntTo(this.type, out);
    
    SshUint32.writeIntTo(this.version, out);
    // Pairs come out in HashMap iteration order, which need not match the order they were read in.
    for (Iterator it = this.extensions.entrySet().iterator(); it.hasNext();)
    {
      Map.Entry entry = (Map.Entry)it.next();
      
      SshString.writeValue((String)entry.getKey(), encoding, out);
      SshString.writeValue((byte[])entry.getValue(), out);
      if (CS != 0) {
        break;
      }
    }
  }
  
  public String toString()
  {
    int CS = SftpFileAttributes.cs;
    
    StringBuffer buff = new StringBuffer();
    buff.append("");
    buff.append("").append(

      this.version);
    for (Iterator it = this.extensions.entrySet().iterator(); it
        .hasNext();)
    {
      Map.Entry entry = (Map.Entry)it.next();
      
      buff.append("").append(

        entry.getKey());
      buff.append("");
      if (CS == 0)
      {
        // Each byte prints as a signed decimal with spaces between, so data {0x41, 0xFF} shows as
        // "65 -1".
        byte[] bytes = (byte[])entry.getValue();
        for (int i = 0; i < bytes.length; i++)
        {
          buff.append(bytes[i]);
          if (CS == 0)
          {
            if (i < bytes.length - 1) {
              buff.append(' ');
            }
          }
          if (CS != 0) {
            break;
          }
        }
      }
      if (CS != 0) {
        break;
      }
    }
    return buff.toString();
  }
}
