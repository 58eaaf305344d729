package com.elrorio.inet.ftp;

/**
 * Implement this interface to receive status entry notifications.
 */
public interface ProgressListener extends EntryVisitor {
    public void onTransferEnd(StatusEntry event);
}
