/*
 * Models a request to write a block of bytes into an open handle at a 64-bit offset, under type
 * code 6. readFrom parses the id, handle, offset and data in that order, and writeTo emits the
 * last three after the parent's part. accept routes the packet to onSshFxpWrite. The handle and
 * data arrays are stored and returned as the same objects, not copies.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.types.SshUint64;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpWrite
  extends SftpPacket
  implements Dispatchable
{
  public static final int TYPE = 6;
  private final byte[] handle;
  private final long offset;
  private final byte[] data;
  
  public static SftpPacket readFrom(InputStream in, String encoding)
    throws IOException
  {
    // Handle and data are read as raw byte strings without the encoding, so no character decoding
    // touches them.
    long id = SshUint32.readLongFrom(in);
    SftpPacket pkt = new SshFxpWrite(SshString.readValue(in), 
      SshUint64.readLongFrom(in), 
      SshString.readValue(in));
    
    pkt.setId(id);
    return pkt;
  }
  
  /**
   * Neither array may be null, but an empty data array passes the checks.
   */
  public SshFxpWrite(byte[] handle, long offset, byte[] data)
  {
    super(6);
    Preconditions.checkNotNull(handle);
    Preconditions.checkNotNull(data);
    this.handle = handle;
    this.offset = offset;
    this.data = data;
  }
  
  public byte[] getHandle()
  {
    return this.handle;
  }
  
  public long getOffset()
  {
    return this.offset;
  }
  
  public byte[] getData()
  {
    return this.data;
  }
  
  public void writeTo(OutputStream out, String encoding)
    throws IOException
  {
    super.writeTo(out, encoding);
    
    // The offset sits between the two byte strings here and in readFrom, so the two methods must
    // change together.
    SshString.writeValue(this.handle, out);
    SshUint64.writeLongTo(this.offset, out);
    SshString.writeValue(this.data, out);
  }
  
  public SftpPacket accept(PacketDispatcher dispatcher)
    throws IOException
  {
    Preconditions.checkNotNull(dispatcher);
    return dispatcher.onSshFxpWrite(this);
  }
  
  /**
   * Shows the handle bytes as signed decimals separated by spaces, then the offset; the data bytes
   * are never printed, so output size does not grow with the payload.
   */
  public String toString()
  {
    int CS = SftpFileAttributes.cs;
    
    StringBuffer buff = new StringBuffer();
    buff.append("");
    buff.append("");
    for (int i = 0; i < this.handle.length; i++)
    {
      buff.append(this.handle[i]);
      if (CS != 0) {
        return buff.toString();
      }
      if (CS == 0)
      {
        if (i < this.handle.length - 1) {
          buff.append(' ');
        }
      }
    }
    buff.append("").append(

      this.offset);
    
    return buff.toString();
  }
}
