/*
 * Models a request to remove a directory by path, under type code 15. readFrom parses the id and
 * path, and writeTo writes the parent's part followed by the path. accept routes the packet to
 * PacketDispatcher.onSshFxpRmdir. The path is mandatory and final.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpRmdir
  extends SftpPacket
  implements Dispatchable
{
  public static final int TYPE = 15;
  private final String path;
  
  /**
   * The order is id, then the path as an encoded string; writeTo must emit the path in that same
   * position.
   */
  public static SftpPacket readFrom(InputStream in, String encoding)
    throws IOException
  {
    long id = SshUint32.readLongFrom(in);
    SftpPacket pkt = new SshFxpRmdir(id, 
      SshString.readValue(in, encoding));
    
    return pkt;
  }
  
  private SshFxpRmdir(long id, String path)
  {
    this(path);
    setId(id);
  }
  
  /**
   * Leaves the id unset, so callers building a new request assign it with setId.
   */
  public SshFxpRmdir(String path)
  {
    super(15);
    Preconditions.checkNotNull((Object) path);
    this.path = path;
  }
  
  public String getPath()
  {
    return this.path;
  }
  
  public void writeTo(OutputStream out, String encoding)
    throws IOException
  {
    super.writeTo(out, encoding);
    
    SshString.writeValue(this.path, encoding, out);
  }
  
  public SftpPacket accept(PacketDispatcher dispatcher)
    throws IOException
  {
    Preconditions.checkNotNull(dispatcher);
    return dispatcher.onSshFxpRmdir(this);
  }
  
  /**
   * Yields the bare path, because both appended literals are empty.
   */
  public String toString()
  {
    StringBuffer buff = new StringBuffer();
    buff.append("");
    buff.append("").append(

      this.path);
    
    return buff.toString();
  }
}
