/*
 * Output stream that writes to a remote file through a RemoteFile owner. The constructor may first
 * reset the owner's state, then asks the owner for a stream for a path, an offset and an append
 * mode. Every write and flush goes straight to that stream. close shuts the stream and, if the
 * caller asked for it, clears the owner's transfers.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.StreamUtil;
import java.io.IOException;
import java.io.OutputStream;

public class RemoteFileOutputStream extends OutputStream
{
  private OutputStream stream;
  private RemoteFile owner;
  private boolean finishOnClose;


  public RemoteFileOutputStream(RemoteFile owner, boolean prepareConnection, boolean finishOnClose,
                                String path, long offset, boolean append)
    throws TransferException, IOException
  {
    this.owner         = owner;
    this.finishOnClose = finishOnClose;
    if (prepareConnection)
    {
      // The reset happens before openOutput, so the new stream is opened against the reset state.
      this.owner.resetState();
    }
    // An exception from openOutput propagates out of the constructor, and no stream object is
    // returned to the caller.
    stream  = owner.openOutput(path, offset, append);
  }

  @Override
  public void close()
  {
    // This close declares no IOException, so callers cannot learn from it whether closing the
    // stream failed.
    StreamUtil.closeQuietly(stream);
    if (finishOnClose)
    {
      // Runs after the stream is closed, and only when finishOnClose was true at construction.
      owner.clearTransfers();
    }
  }

  @Override
  public void flush() throws IOException
  {
    stream.flush();
  }

  @Override
  public void write(byte[] bite)
    throws IOException
  {
    stream.write(bite);
  }

  @Override
  public void write(byte[] bite, int offset, int length)
    throws IOException
  {
    stream.write(bite, offset, length);
  }

  @Override
  public void write(int i)
    throws IOException
  {
    stream.write(i);
  }
}
