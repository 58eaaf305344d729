package com.elrorio.ftpapplet.console;

/**
 * A folder's row of a transfer list. A list whose rows are folders deletes its selected rows
 * whatever their state ({@link FileTableModel#deleteSelectedEntries()}).
 */
public class DirectoryEntry extends TransferItem {

    public DirectoryEntry(String localPath, String remotePath, int direction) {
        // Starts in state 0, running, like any new item. Equality does not tell it apart from a
        // file's row.
        super(localPath, remotePath, direction);
    }
}
