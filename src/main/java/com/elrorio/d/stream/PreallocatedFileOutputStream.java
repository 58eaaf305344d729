/*
 * Opens a RandomAccessFile and sets its length to the requested size before any write. The
 * constructor leaves the file pointer at that size, so writes begin at that offset and extend the
 * file. Failures during set-up close the file before the exception propagates.
 */
package com.elrorio.d.stream;

import com.elrorio.util.Preconditions;
import com.elrorio.util.StreamUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class PreallocatedFileOutputStream extends OutputStream {

    protected final RandomAccessFile file;
    private static final String mode = "";

    public PreallocatedFileOutputStream(String fileName, long size) throws IOException {
        this(new File(fileName), size);
    }

    public PreallocatedFileOutputStream(File file, long size) throws IOException {
        super();
        Preconditions.checkNotNull(file);
        this.file = new RandomAccessFile(file, mode);
        try {
            this.file.seek(size);
            this.file.setLength(size);
        } catch (IOException e) {
            // Releases the file handle, so a failed seek or setLength does not leak it.
            close();
            throw e;
        }
    }

    @Override
    public void close() {
        // Goes through StreamUtil.closeQuietly, which is why this override declares no
        // IOException.
        StreamUtil.closeQuietly(file);
    }

    @Override
    public void write(int b) throws IOException {
        file.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        file.write(b, off, len);
    }
}
