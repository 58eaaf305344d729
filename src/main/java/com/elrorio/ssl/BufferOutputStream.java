/*
 * Sends application data to the owning SslStreams as an OutputStream. Writes are split into chunks
 * no larger than the buffer's capacity. Each chunk is copied into the one reused buffer, flipped
 * and passed to the owner's wrap step. The outbound side is checked before the first chunk and
 * again after each chunk is flushed.
 */
package com.elrorio.ssl;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

class BufferOutputStream extends OutputStream {

  final SslStreams owner;

  private final ByteBuffer buffer;

  private final byte[] singleByte;

  private BufferOutputStream(SslStreams owner) {
    this.owner = owner;
    buffer = BufferUtil.APPLICATION.allocate(SslStreams.engineOf(owner));
    singleByte = new byte[1];
  }

  @Override public void write(int value) throws IOException {
    // The cast keeps only the low eight bits of the value, as OutputStream requires.
    singleByte[0] = (byte) value;
    write(singleByte);
  }

  @Override public void write(byte[] bytes, int offset, int length) throws IOException {
    checkWritable();
    while (length > 0) {
      fillBuffer(bytes, offset, length);
      // Offset and length advance by the chunk size before flushing, because the wrap step may
      // consume the buffer and change its remaining count. For example, 40,000 bytes with a
      // capacity of 16,384 go out as 16,384, 16,384 and 7,232.
      length -= buffer.remaining();
      offset += buffer.remaining();
      flushBuffer();
      ensureWithinLimit(length);
    }
  }

  private void flushBuffer() throws IOException {
    SslStreams.wrapOf(owner, buffer);
  }

  @Override public void close() throws IOException {
    SslStreams.closeOutboundOf(owner);
  }

  /**
   * Rejects the whole write before any data is copied once the outbound side is already closed.
   */
  private void checkWritable() throws IOException {
    boolean closed = SslStreams.outboundOf(owner).isClosed();
    if (closed) throw new IOException(message);
  }

  private void fillBuffer(byte[] bytes, int offset, int length) {
    buffer.clear();
    // Capping at capacity keeps put from overflowing the reused buffer, and the flip then leaves
    // exactly count bytes remaining.
    int count = Math.min(length, buffer.capacity());
    buffer.put(bytes, offset, count);
    buffer.flip();
  }

  // Fails if the outbound side got closed while data is still left to write
  private void ensureWithinLimit(int length) throws IOException {
    boolean closed = SslStreams.outboundOf(owner).isClosed();
    if (!closed) return;
    // After the last chunk has gone out, length is zero, so a closed outbound side at that point
    // returns without error.
    if (length > 0) throw new IOException(message);
  }

  private static final String message = "";

  BufferOutputStream(SslStreams owner, SslStreamsAccess access) {
    this(owner);
  }
}
