/*
 * Models a request to apply file attributes to a path, under type code 9. readFrom parses the id,
 * the path and an SftpFileAttributes block, in that order. writeTo writes the path and attributes
 * back after the parent's part, and accept routes to onSshFxpSetstat. Both fields are required and
 * final, though the attributes object is held by reference.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpSetstat
  extends SftpPacket
  implements Dispatchable
{
  public static final int TYPE = 9;
  private final String path;
  private final SftpFileAttributes attrs;
  
  /**
   * Unlike the Remove and Rmdir readers, this one builds with the public constructor and sets the
   * id afterwards; the result is the same.
   */
  public static SftpPacket readFrom(InputStream in, String encoding)
    throws IOException
  {
    long id = SshUint32.readLongFrom(in);
    SftpPacket pkt = new SshFxpSetstat(SshString.readValue(in, encoding), 
      SftpFileAttributes.readFrom(in, encoding));
    pkt.setId(id);
    return pkt;
  }
  
  public SshFxpSetstat(String path, SftpFileAttributes attrs)
  {
    super(9);
    Preconditions.checkNotNull((Object) path);
    Preconditions.checkNotNull(attrs);
    this.path = path;
    this.attrs = attrs;
  }
  
  public String getPath()
  {
    return this.path;
  }
  
  public SftpFileAttributes getAttrs()
  {
    return this.attrs;
  }
  
  public void writeTo(OutputStream out, String encoding)
    throws IOException
  {
    super.writeTo(out, encoding);
    
    SshString.writeValue(this.path, encoding, out);
    // Attributes follow the path, so SftpFileAttributes.readFrom on the reading side starts right
    // where the string ends.
    this.attrs.writeTo(out, encoding);
  }
  
  public SftpPacket accept(PacketDispatcher dispatcher)
    throws IOException
  {
    Preconditions.checkNotNull(dispatcher);
    return dispatcher.onSshFxpSetstat(this);
  }
  
  public String toString()
  {
    StringBuffer buff = new StringBuffer();
    buff.append("");
    buff.append("").append(

      this.path);
    buff.append("").append(

      this.attrs);
    
    return buff.toString();
  }
}
