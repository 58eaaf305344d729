/*
 * Forwards every write to a wrapped stream and keeps a running total of the bytes passed through,
 * which getCount reports.
 */
package com.elrorio.d.stream;

import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.OutputStream;

public class CountingOutputStream extends OutputStream {

    private final OutputStream out;
    private       long         count;
    private static final String[] strings = new String[]{"", "", ""};

    public CountingOutputStream(OutputStream out) {
        Preconditions.checkNotNull(out);
        this.out = out;
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
        // The count rises only after the delegate write returns, so a write that throws is not
        // counted.
        count++;
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
        // Adds the requested length, not the array size; for example, write(b, 2, 5) adds 5.
        count += len;
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    @Override
    public void close() throws IOException {
        out.close();
    }

    public long getCount() {
        return count;
    }

    @Override
    public String toString() {
        return strings[1] + out + strings[2] + count + strings[0] + super.toString();
    }
}
