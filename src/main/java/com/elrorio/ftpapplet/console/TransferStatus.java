/*
 * Sets the item's state to 2 (failed) as soon as it is built.
 */
package com.elrorio.ftpapplet.console;

/** An item whose transfer failed. */
public class TransferStatus extends TransferItem {

    public TransferStatus(String localPath, String remotePath, int direction) {
        super(localPath, remotePath, direction);
        setStatus(2);
    }
}
