package com.elrorio.inet.ssh.transport.compression.zlib;

import com.elrorio.inet.ssh.transport.compression.Compression;

/**
 * Class for representing compression according to Zlib algorithm.
 */
public class ZlibCompression extends Compression {

  public static final String ALGORITHM;
  static {
    char[] b;
    char[] c;
    int j;
    b = "".toCharArray();
    c = new char[b.length];
    j = 0;
    for (int i = 0; i < c.length; i++) {
        switch (i % 5) {
        case 0: j = 0x56; break;
        case 1: j = 0x62; break;
        case 2: j = 0x76; break;
        case 3: j = 0x4f; break;
        default: j = 0x2f; break;
        };
        c[i] = (char)((int)b[i] ^ j);
    }
    ALGORITHM = (new String(c)).intern();
  }
  private static final int bufferSize = 131072;
  private boolean compressing = false;
  private final ZlibStream stream = new ZlibStream();
  private final byte[] outputBuffer = new byte[bufferSize];

  /**
   * Creates Zlib compression with given operation mode.
   *
   * @param compressing <code>true</code> if this compression will be a
   * compressor, <code>false</code> otherwise.
   */
  public ZlibCompression(boolean compressing) {
    super(ALGORITHM);
    this.compressing = compressing;
    if (compressing) {
      stream.deflateInit(-1);
    } else {
      stream.inflateInit();
    }
  }

  public ZlibCompression() {
    super(ALGORITHM);
  }

  /**
   * Initializes this compression to given operation mode.
   *
   * @param mode operation mode; 1 initializes a compressor, any other value
   * a decompressor.
   */
  @Override
  public void init(int mode) {
    super.init(mode);
    if (mode == 1) {
      initCompressor();
    } else {
      initDecompressor();
    }

  }

  public void initCompressor() {
    stream.deflateInit(-1);
    compressing = true;
  }

  public void initDecompressor() {
    stream.inflateInit();
    compressing = false;
  }

  /**
   * Gets the algorithm name for this transformation.
   *
   * @return the algorithm name for this transformation.
   */
  @Override
  public String getAlgorithm() {
    return ALGORITHM;
  }

  /**
   * Updates compression with given data.
   *
   * @param bytes <code>byte[]</code> containing data to be compressed
   *
   * @return <code>byte[]</code> resulting from compression (or decompression)
   * operation.
   */
  @Override
  public byte[] update(byte[] bytes) {
    return update(bytes, 0, bytes.length);
  }

  /**
   * Updates compression state with data from given byte array and returns
   * the result.
   *
   * @param bufferIn a <code>byte[]</code> containing data to be compressed.
   * @param offset offset in given <code>byte[]</code> from where compressor will
   * begin to retrieve data to be compressed.
   * @param len number of bytes from given <code>byte[]</code> to be compressed
   * by this compressor.
   *
   * @return a <code>byte[]</code> containing compression result.
   */
  @Override
  public byte[] update(byte[] bufferIn, int offset, int len) {
    int err;
    stream.nextIn = bufferIn;
    stream.nextInIndex = offset;
    stream.availIn = len;
    stream.nextOut = outputBuffer;
    stream.nextOutIndex = 0;
    stream.availOut = bufferSize;
    err = (compressing) ? stream.deflate(1) : stream.inflate(1);
    if (err != 0) {
      throw new RuntimeException(errorMessage);
    }
    byte[] out = new byte[bufferSize - stream.availOut];
    System.arraycopy(outputBuffer, 0, out, 0, out.length);
    return out;
  }

  private static final String errorMessage;
  static {
    char[] b;
    char[] c;
    int j;
    b = "".toCharArray();
    c = new char[b.length];
    j = 0;
    for (int i = 0; i < c.length; i++) {
        switch (i % 5) {
        case 0: j = 0x56; break;
        case 1: j = 0x62; break;
        case 2: j = 0x76; break;
        case 3: j = 0x4f; break;
        default: j = 0x2f; break;
        };
        c[i] = (char)((int)b[i] ^ j);
    }
    errorMessage = (new String(c)).intern();
  }
}
