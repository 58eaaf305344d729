package com.elrorio.inet.ssh.transport.compression.zlib;

import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * A zlib stream in the shape of zlib's <code>z_stream</code>: the caller sets
 * the input and output windows, then calls <code>deflate</code> or
 * <code>inflate</code>, which move the windows on. The work is done by
 * <code>java.util.zip</code>; any flush other than 0 is a sync flush, as
 * SSH's "zlib" needs after each packet.
 */
public class ZlibStream {

  public byte[] nextIn;
  public int nextInIndex;
  public int availIn;
  public byte[] nextOut;
  public int nextOutIndex;
  public int availOut;

  private Deflater deflater;
  private Inflater inflater;

  /**
   * @param level compression level, -1 for the default.
   */
  public int deflateInit(int level) {
    // A level of -1 is Deflater.DEFAULT_COMPRESSION.
    deflater = new Deflater(level);
    return 0;
  }

  public int inflateInit() {
    inflater = new Inflater();
    return 0;
  }

  /**
   * Compresses the input window into the output window.
   *
   * @return 0 (Z_OK).
   */
  public int deflate(int flush) {
    // The input is set afresh from the window on each call. The bytes consumed are read off
    // getBytesRead.
    deflater.setInput(nextIn, nextInIndex, availIn);
    long read = deflater.getBytesRead();
    // If the output window fills, the unconsumed input stays in the window for the next call.
    int n = deflater.deflate(nextOut, nextOutIndex, availOut,
                             flush == 0 ? Deflater.NO_FLUSH : Deflater.SYNC_FLUSH);
    moveOn(availIn - (int) (deflater.getBytesRead() - read), n);
    return 0;
  }

  /**
   * Decompresses the input window into the output window.
   *
   * @return 0 (Z_OK), 1 (Z_STREAM_END) at the end of the stream, -3
   * (Z_DATA_ERROR) on corrupt data.
   */
  public int inflate(int flush) {
    inflater.setInput(nextIn, nextInIndex, availIn);
    int n = 0;
    try {
      int k;
      do {
        // Loops because one inflate call may stop before filling the window or using up the input.
        k = inflater.inflate(nextOut, nextOutIndex + n, availOut - n);
        n += k;
      } while (k > 0 && n < availOut);
    } catch (DataFormatException e) {
      // On corrupt data, the windows are left unmoved.
      return -3;
    }
    moveOn(inflater.getRemaining(), n);
    return inflater.finished() ? 1 : 0;
  }

  private void moveOn(int remaining, int produced) {
    nextInIndex += availIn - remaining;
    availIn = remaining;
    nextOutIndex += produced;
    availOut -= produced;
  }
}
