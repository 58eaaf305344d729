/*
 * Counts the bytes read through an upload's stream and hands the running total to an upload-mode
 * progress listener once it has grown by at least the threshold since the last report, and once
 * more at end of stream for any remainder.
 */
package com.elrorio.filetransfer;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Raises progress events of an upload as the file's bytes are read, every {@code threshold} bytes. */
class UploadProgressInputStream extends FilterInputStream {

    private final TransferProgressListener progress;
    private final int threshold;
    private long count;

    UploadProgressInputStream(AftpFileTransfer transfer, InputStream in, String remoteFile, String remoteDirectory,
                              String localFile, long offset, long totalSize, int threshold) {
        super(in);
        this.progress = new TransferProgressListener(transfer, remoteFile, remoteDirectory, localFile, 0, offset, totalSize);
        this.threshold = threshold;
    }

    public int read() throws IOException {
        int b = in.read();
        counted(b < 0 ? -1 : 1);
        return b;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        int read = in.read(b, off, len);
        counted(read);
        return read;
    }

    private void counted(int read) {
        if (read > 0) {
            count += read;
        }
        // With threshold 4096, reads of 3000 and 3000 report 6000; end of stream at 7000 reports
        // the last 1000, and later ends report nothing.
        if (count - progress.getReported() >= threshold || read < 0 && count > progress.getReported()) {
            progress.transferred(count);
        }
    }
}
