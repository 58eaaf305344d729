package com.elrorio.inet.ssh.transport.compression;

/**
 * Class for representing null (transparent) compression.
 */
public final class NullCompression extends Compression {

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
        case 0: j = 0x51; break;
        case 1: j = 0x5d; break;
        case 2: j = 0x1e; break;
        case 3: j = 0x49; break;
        default: j = 0x4a; break;
        };
        c[i] = (char)((int)b[i] ^ j);
    }
    ALGORITHM = (new String(c)).intern();
  }

  public NullCompression() {
    super(ALGORITHM);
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
    return bytes;
  }

  /**
   * Returns a copy of the given range of the given byte array.
   *
   * @param bytesIn a <code>byte[]</code> containing data to be compressed.
   * @param start offset in given <code>byte[]</code> from where compressor will
   * begin to retrieve data to be compressed.
   * @param len number of bytes from given <code>byte[]</code> to be compressed
   * by this compressor.
   *
   * @return a <code>byte[]</code> containing compression result.
   */
  @Override
  public byte[] update(byte[] bytesIn, int start, int len) {
    byte[] out = new byte[len];
    System.arraycopy(bytesIn, start, out, 0, out.length);
    return out;
  }
}
