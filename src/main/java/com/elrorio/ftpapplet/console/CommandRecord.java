package com.elrorio.ftpapplet.console;

/** The progress of a file that the folder transfer engine moves, as its progress event gives it. */
public class CommandRecord extends TransferProgress {

    public CommandRecord(String localPath, String remotePath, int direction, long total, long bytes) {
        // As a progress item it shows its bytes and total. It equals any item with the same paths
        // and direction.
        super(localPath, remotePath, direction, total, bytes);
    }
}
