/*
 * Carries a single 32-bit status code under type code 101. readFrom parses the id and then the
 * code, and writeTo writes the code after the parent's part. It does not implement Dispatchable,
 * so it has no accept method and is not routed through PacketDispatcher.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpStatus
  extends SftpPacket
{
  public static final int TYPE = 101;
  /**
   * Protected, so subclasses can read it directly; it is fixed at construction.
   */
  protected final int code;
  
  public static SftpPacket readFrom(InputStream in, String encoding)
    throws IOException
  {
    long id = SshUint32.readLongFrom(in);
    SftpPacket pkt = new SshFxpStatus(id, SshUint32.readIntFrom(in));
    
    return pkt;
  }
  
  /**
   * Only readFrom uses this, to attach the id it parsed from the stream.
   */
  private SshFxpStatus(long id, int code)
  {
    this(code);
    setId(id);
  }
  
  public SshFxpStatus(int code)
  {
    super(101);
    this.code = code;
  }
  
  public int getCode()
  {
    return this.code;
  }
  
  public void writeTo(OutputStream out, String encoding)
    throws IOException
  {
    super.writeTo(out, encoding);
    
    SshUint32.writeIntTo(this.code, out);
  }
  
  public String toString()
  {
    StringBuffer buff = new StringBuffer();
    buff.append("");
    buff.append("").append(

      this.code);
    
    return buff.toString();
  }
}
