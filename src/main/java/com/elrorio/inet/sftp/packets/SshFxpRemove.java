/*
 * Models a request to delete one file by name, under type code 13. readFrom parses the id and name
 * from a stream, and writeTo emits the parent's part followed by the name. accept hands the packet
 * to the matching PacketDispatcher handler. The name is required and cannot change once the packet
 * is built.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpRemove
  extends SftpPacket
  implements Dispatchable
{
  public static final int TYPE = 13;
  private final String fileName;
  
  /**
   * Reads the 32-bit id first and then the name, decoded with the given encoding; writeTo must put
   * the name in the same place.
   */
  public static SftpPacket readFrom(InputStream in, String encoding)
    throws IOException
  {
    long id = SshUint32.readLongFrom(in);
    SftpPacket pkt = new SshFxpRemove(id, 
      SshString.readValue(in, encoding));
    
    return pkt;
  }
  
  /**
   * Only readFrom calls this, so parsed packets carry the id read from the stream.
   */
  private SshFxpRemove(long id, String fileName)
  {
    this(fileName);
    setId(id);
  }
  
  public SshFxpRemove(String fileName)
  {
    super(13);
    Preconditions.checkNotNull((Object) fileName);
    this.fileName = fileName;
  }
  
  public String getFileName()
  {
    return this.fileName;
  }
  
  public void writeTo(OutputStream out, String encoding)
    throws IOException
  {
    super.writeTo(out, encoding);
    
    SshString.writeValue(this.fileName, encoding, out);
  }
  
  /**
   * Returns whatever onSshFxpRemove returns; a null dispatcher fails at the check before any
   * handler runs.
   */
  public SftpPacket accept(PacketDispatcher dispatcher)
    throws IOException
  {
    Preconditions.checkNotNull(dispatcher);
    return dispatcher.onSshFxpRemove(this);
  }
  
  /**
   * Both appended literals are empty, so the result is just the file name.
   */
  public String toString()
  {
    StringBuffer buff = new StringBuffer();
    buff.append("");
    buff.append("").append(

      this.fileName);
    
    return buff.toString();
  }
}
