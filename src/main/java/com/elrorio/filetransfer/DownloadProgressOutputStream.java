/*
 * Counts the bytes passing through to the wrapped stream and reports the running total to a
 * TransferProgressListener. A report is made once the unreported bytes reach threshold, and close
 * sends any remainder before closing.
 */
package com.elrorio.filetransfer;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Raises progress events of a download as the file's bytes are written, every {@code threshold} bytes. */
class DownloadProgressOutputStream extends FilterOutputStream {

    private final TransferProgressListener progress;
    private final int threshold;
    private long count;

    DownloadProgressOutputStream(AftpFileTransfer transfer, OutputStream out, String remoteFile, String remoteDirectory,
                                 String localFile, long offset, long totalSize, int threshold) {
        super(out);
        this.progress = new TransferProgressListener(transfer, remoteFile, remoteDirectory, localFile, 1, offset, totalSize);
        this.threshold = threshold;
    }

    public void write(int b) throws IOException {
        out.write(b);
        counted(1);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
        counted(len);
    }

    public void close() throws IOException {
        // Sends the tail that stayed below the threshold, so the last report covers every byte
        // written.
        if (count > progress.getReported()) {
            progress.transferred(count);
        }
        super.close();
    }

    private void counted(int length) {
        count += length;
        // With threshold 1000 and nothing reported yet, writes of 600 and then 600 give one
        // report, at 1200.
        if (count - progress.getReported() >= threshold) {
            progress.transferred(count);
        }
    }
}
