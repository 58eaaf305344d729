package com.elrorio.filetransfer;

/**
 * A {@link FileTransferListener} that is also told of the files that failed.
 */
public interface FileTransferErrorListener extends FileTransferListener {

    /**
     * @param ev the file that failed to transfer
     */
    void onFileError(FileErrorEvent ev);
}
