package com.elrorio.inet.ftp;

import com.elrorio.util.StreamUtil;
import java.io.IOException;
import java.io.InputStream;

/**
 * The input twin of SessionOutputStream: reads a download from the data
 * connection and, on close, closes it and reads the server's closing reply.
 */
final class TransferInputStream extends InputStream
{
  /**
   * The session whose control connection carries the closing reply, read in close().
   */
  private final FtpClient session;
  private final FtpConnection connection;
  private final InputStream stream;


  public TransferInputStream(FtpClient session, FtpConnection connection)
    throws FtpException
  {
    this.session    = session;
    this.connection = connection;
    stream          = this.connection.getInputStream();
  }

  @Override
  public void close()
    throws IOException
  {
    // Order matters: data stream, then connection, and only then the server's reply, which follows
    // the end of the data.
    StreamUtil.closeQuietly(stream);
    connection.close();
    try
    {
      session.readCheckedResponse();
    }
    catch (TransferException ex)
    {
      // a failure reply, or one that can't be read, is passed on to the caller
      throw new IOException(ex.getMessage(), ex);
    }
  }

  @Override
  public int read()
    throws IOException
  {
    return stream.read();
  }

  /**
   * Offset and length go straight to the data stream; -1 marks the end of the download.
   */
  @Override
  public int read(byte[] bite, int i, int i1)
    throws IOException
  {
    return stream.read(bite, i, i1);
  }
}
