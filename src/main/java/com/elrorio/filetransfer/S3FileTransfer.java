package com.elrorio.filetransfer;

import java.util.Vector;

/**
 * A transfer to Amazon S3 or a server that speaks its protocol. Only what the remote
 * pane calls is declared here; the S3 protocol itself comes with its own issue.
 */
public abstract class S3FileTransfer implements FileTransfer {

    /** @return the entries ({@link FileEntry}) of the current folder, or of the buckets at the root */
    public abstract Vector getListing() throws FileTransferException;

    /** Deletes a folder (a key prefix) inside a bucket with all it holds. */
    public abstract void deleteDirectory(String path) throws FileTransferException;
}
