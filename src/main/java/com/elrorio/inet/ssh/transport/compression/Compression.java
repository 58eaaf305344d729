package com.elrorio.inet.ssh.transport.compression;

/**
 * An SSH payload compression algorithm (RFC 4253, section 6.2), known by its
 * algorithm name.
 */
public abstract class Compression {

  private final String algorithm;

  /**
   * algorithm is the SSH name, as it appears in the compression name-lists.
   */
  protected Compression(String algorithm) {
    this.algorithm = algorithm;
  }

  /**
   * Initializes this compression to given operation mode.
   *
   * @param mode operation mode; 1 for a compressor, any other value for a
   * decompressor.
   */
  public void init(int mode) {
  }

  public String getAlgorithm() {
    return algorithm;
  }

  /**
   * Both update forms are left to subclasses, with init setting the direction.
   */
  public abstract byte[] update(byte[] bytes);

  public abstract byte[] update(byte[] bytesIn, int start, int len);
}
