/*
 * Passes reads through to a wrapped stream while keeping a running total of the bytes consumed,
 * available from getCount. The two read methods add what the delegate actually returned and skip
 * end-of-stream results, and skip adds the delegate's reported figure. available, close, mark,
 * reset and markSupported forward unchanged. A reset doesn't roll the total back, so bytes read
 * again after a reset are counted twice.
 */
package com.elrorio.d.stream;

import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;

public class CountingInputStream extends InputStream {

    // properties
    private final InputStream delegate;
    /**
     * Running total of bytes consumed; a long, so it doesn't wrap on streams past 2 GB.
     */
    private long count;

    public CountingInputStream(InputStream delegate) {
        Preconditions.checkNotNull(delegate);
        this.delegate = delegate;
    }

    // InputStream implementation

    @Override
    public int read() throws IOException {
        // With BufferedPipe.enabled false, a real byte (0..255) adds one and -1 at end of stream
        // adds nothing; either way the delegate's value is returned unchanged.
        int i = delegate.read();
        label0:
        {
            if (!BufferedPipe.enabled) {
                if (i == -1) {
                    break label0;
                }
                count++;
            }
            return i;
        }
        return i;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        // Adds the size actually read, not len: asking for 100 bytes when 40 arrive adds 40, and
        // -1 adds nothing.
        int n = delegate.read(b, off, len);
        label0:
        {
            if (!BufferedPipe.enabled) {
                if (n == -1) {
                    break label0;
                }
                count += n;
            }
            return n;
        }
        return n;
    }

    @Override
    public long skip(long n) throws IOException {
        // Counted with no flag check, using the delegate's figure, which may be smaller than n.
        long skipped = delegate.skip(n);
        count += skipped;
        return skipped;
    }

    @Override
    public int available() throws IOException {
        return delegate.available();
    }

    @Override
    public void close() throws IOException {
        delegate.close();
    }

    @Override
    public void mark(int i) {
        delegate.mark(i);
    }

    @Override
    public void reset() throws IOException {
        delegate.reset();
    }

    @Override
    public boolean markSupported() {
        return delegate.markSupported();
    }

    // property accessor methods

    public long getCount() {
        return count;
    }

    // Object overrides

    @Override
    public String toString() {
        return strings[1] + delegate + strings[2] + count + strings[0] + super.toString();
    }


    private static final String[] strings;

    // decodes the toString fragments
    static {
        String[] values = new String[3];
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 106; break;
                case 1: key = 20; break;
                case 2: key = 118; break;
                case 3: key = 53; break;
                default: key = 114; break;
            }
            chars[i] ^= key;
        }
        values[0] = new String(chars).intern();
        chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 106; break;
                case 1: key = 20; break;
                case 2: key = 118; break;
                case 3: key = 53; break;
                default: key = 114; break;
            }
            chars[i] ^= key;
        }
        values[1] = new String(chars).intern();
        chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 106; break;
                case 1: key = 20; break;
                case 2: key = 118; break;
                case 3: key = 53; break;
                default: key = 114; break;
            }
            chars[i] ^= key;
        }
        values[2] = new String(chars).intern();
        strings = values;
    }
}
