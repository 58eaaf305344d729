/*
 * Exposes application data decrypted by the owning SslStreams as an InputStream. Each read first
 * checks whether the owner's inbound side is closed. It then refills a local buffer through the
 * owner's unwrap step only once that buffer is drained, and copies out as many bytes as fit.
 * Between calls the buffer is held in read mode, so its remaining bytes are the unwrapped data not
 * yet handed to callers.
 */
package com.elrorio.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

class BufferInputStream extends InputStream {

  final SslStreams owner;

  private ByteBuffer buffer;

  private final byte[] singleByte;

  private BufferInputStream(SslStreams owner) {
    this.owner = owner;
    buffer = BufferUtil.APPLICATION.allocate(SslStreams.engineOf(owner));
    // Flipping the fresh buffer sets its limit to zero, so it starts with nothing remaining and
    // the first read triggers an unwrap.
    buffer.flip();
    singleByte = new byte[1];
  }

  @Override public int read() throws IOException {
    int result = read(singleByte);
    boolean eof = isEndOfStream(result);
    // Masking with 0xFF turns a signed byte such as -1 into 255, which keeps data bytes apart from
    // the -1 end marker.
    return eof ? result : singleByte[0] & 0xFF;
  }

  @Override public int read(byte[] target, int offset, int length) throws IOException {
    boolean closed = SslStreams.inboundOf(owner).isClosed();
    if (closed) return -1;
    fill();
    return copyFromBuffer(target, offset, length);
  }

  @Override public int available() throws IOException {
    return buffer.remaining();
  }

  @Override public void close() throws IOException {
    SslStreams.closeInboundOf(owner);
  }

  private boolean isEndOfStream(int result) {
    return (result == -1) & true;
  }

  // Refills the buffer only once all previously unwrapped data has been consumed
  private void fill() throws IOException {
    if (buffer.hasRemaining()) return;
    buffer.clear();
    // The owner may hand back a different buffer, so the field is reassigned rather than assuming
    // the cleared one was filled in place.
    buffer = SslStreams.unwrapOf(owner, buffer);
  }

  private int copyFromBuffer(byte[] target, int offset, int length) {
    boolean available = buffer.hasRemaining();
    // If the buffer is still empty after a refill, the unwrap produced no data, and that is
    // reported as end of stream.
    if (!available) return -1;
    int count = Math.min(length, buffer.remaining());
    buffer.get(target, offset, count);
    return count;
  }

  BufferInputStream(SslStreams owner, SslStreamsAccess access) {
    this(owner);
  }
}
