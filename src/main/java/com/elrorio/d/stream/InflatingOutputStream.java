/*
 * Decompresses the data written to it with an Inflater and writes the resulting bytes to the
 * wrapped stream. write feeds input in slices of at most 512 bytes and drains the inflater after
 * each slice, stopping once the compressed stream reports finished. flush drains any pending
 * output and then flushes downstream. close flushes, ends the inflater and closes the wrapped
 * stream, and does so only once.
 */
package com.elrorio.d.stream;

import com.elrorio.util.Checks;
import com.elrorio.util.StreamUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class InflatingOutputStream extends OutputStream {

    private static final int DEFAULT_BUFFER_SIZE = 512;
    private static final int MIN_INPUT_LENGTH = 1;

    private final          OutputStream out;
    private final          Inflater inflater;
    private final          byte[]   buffer;
    private final          byte[]   singleByte;
    private                boolean  closed;
    private static final String[] messages = new String[]{"", ""};

    public InflatingOutputStream(OutputStream out, Inflater inflater, int bufferSize) {
        Checks.checkNotNull(out);
        this.out = out;
        Checks.checkNotNull(inflater);
        this.inflater = inflater;
        // Holds inflated output between inflate calls; its size sets how many bytes reach the
        // wrapped stream per write call.
        this.buffer = new byte[bufferSize];
        // Reused by every write(int) call, so no array is allocated per byte.
        this.singleByte = new byte[1];
    }

    public InflatingOutputStream(OutputStream out, Inflater inflater) {
        this(out, inflater, DEFAULT_BUFFER_SIZE);
    }

    public InflatingOutputStream(OutputStream out) {
        this(out, new Inflater());
    }

    @Override
    public void close() throws IOException {
        if (closed) {
            return;
        }
        try {
            flush();
            inflater.end();
        } finally {
            StreamUtil.closeQuietly(out);
            closed = true;
        }
    }


    @Override
    public void flush() throws IOException {
        ensureOpen();
        if (!inflater.finished()) {
            try {
                // Stops when the data is finished, when more input is needed, or when inflate
                // produces nothing.
                while (!inflater.finished() && !inflater.needsInput()) {
                    int n = inflater.inflate(buffer, 0, buffer.length);
                    if (n < 1) {
                        break;
                    }
                    out.write(buffer, 0, n);
                }
            } catch (DataFormatException e) {
                // A corrupt compressed stream surfaces as the exception that StreamUtil.toRuntime
                // returns.
                throw StreamUtil.toRuntime(e);
            }
        }
        out.flush();
    }

    @Override
    public void write(int b) throws IOException {
        singleByte[0] = (byte) b;
        write(singleByte, 0, 1);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        ensureOpen();
        try {
            while (true) {
                if (inflater.needsInput()) {
                    // Returns only after all caller bytes have been handed to the inflater and
                    // fully drained.
                    if (len < MIN_INPUT_LENGTH) {
                        return;
                    }
                    // Input is sliced by the fixed 512, not by the output buffer size; for
                    // example, len 1300 is fed as 512, 512 and then 276.
                    int minLen = Math.min(len, DEFAULT_BUFFER_SIZE);
                    inflater.setInput(b, off, minLen);
                    off += minLen;
                    len -= minLen;
                }
                int n;
                while ((n = inflater.inflate(buffer, 0, buffer.length)) > 0) {
                    out.write(buffer, 0, n);
                }
                // After the end of the compressed data, any caller bytes not yet fed are dropped.
                if (inflater.finished()) {
                    return;
                }
                // Inflate returns 0 while a dictionary is needed, so without this check the loop
                // would spin forever.
                if (inflater.needsDictionary()) {
                    throw new IOException(messages[1]);
                }
            }
        } catch (DataFormatException e) {
            throw StreamUtil.toRuntime(e);
        }
    }

    private void ensureOpen() throws IOException {
        if (closed) {
            throw new IOException(messages[0]);
        }
    }
}
