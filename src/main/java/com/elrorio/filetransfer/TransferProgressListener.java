package com.elrorio.filetransfer;

import com.elrorio.inet.tunnel.TransferListener;

/** Raises the progress events of one file of an {@link AftpFileTransfer}. */
class TransferProgressListener implements TransferListener {

    private final AftpFileTransfer transfer;
    private final String remoteFile;
    private final String remoteDirectory;
    private final String localFile;
    private final int mode;
    private final long offset;
    private final long totalSize;
    private long reported;

    /**
     * @param mode      0 for an upload, 1 for a download
     * @param offset    the position in the file that the transfer starts from
     * @param totalSize the size of the file
     */
    TransferProgressListener(AftpFileTransfer transfer, String remoteFile, String remoteDirectory, String localFile,
                             int mode, long offset, long totalSize) {
        this.transfer = transfer;
        this.remoteFile = remoteFile;
        this.remoteDirectory = remoteDirectory;
        this.localFile = localFile;
        this.mode = mode;
        this.offset = offset;
        this.totalSize = totalSize;
    }

    public void transferred(long bytes) {
        // bytes is a running total for this transfer, not a chunk, so the step is what was added
        // since the last report. Example: totals 4096 then 10000 give steps 4096 and 5904.
        long step = bytes - reported;
        reported = bytes;
        // The position adds the start offset. A resumed transfer from 1000 that reports 500 bytes
        // is at 1500.
        transfer.raiseEvent(new FileTransferProgressEvent(transfer, remoteFile, remoteDirectory, localFile, mode,
                offset + bytes, step, totalSize));
    }

    /** @return the bytes last reported */
    long getReported() {
        return reported;
    }
}
