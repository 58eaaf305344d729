/*
 * Output stream over an FTP connection's data stream for a single transfer. Writes and flushes
 * pass straight through to the connection's stream. close shuts the stream and the connection,
 * then reads the server's reply through the client session, so the transfer's result is checked
 * before close returns.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.StreamUtil;
import java.io.IOException;
import java.io.OutputStream;

final class SessionOutputStream extends OutputStream
{
  private final FtpClient session;
  private final FtpConnection connection;
  private final OutputStream stream;


  public SessionOutputStream(FtpClient session, FtpConnection connection)
    throws FtpException
  {
    this.session    = session;
    this.connection = connection;
    // The stream is taken once at construction. If getOutputStream throws FtpException, no
    // SessionOutputStream is created.
    stream          = this.connection.getOutputStream();
  }

  @Override
  public void close()
    throws IOException
  {
    StreamUtil.closeQuietly(stream);
    // The connection is closed before the reply is read. In FTP stream mode, closing the data
    // connection marks the end of the transfer, and the server sends its completion reply only
    // after that.
    connection.close();
    try
    {
      // Blocks until the session reads the server's reply to the transfer.
      session.readCheckedResponse();
    }
    catch (TransferException ex)
    {
      // a failure reply, or one that can't be read, is passed on to the caller
      throw new IOException(ex.getMessage(), ex);
    }
  }
  
  @Override
  public void flush() 
    throws IOException
  {
    stream.flush();
  }

  @Override
  public void write(int i)
    throws IOException
  {
    stream.write(i);
  }

  @Override
  public void write(byte[] bite)
    throws IOException
  {
    stream.write(bite);
  }

  @Override
  public void write(byte[] bite, int i, int i1)
    throws IOException
  {
    stream.write(bite, i, i1);
  }
}
