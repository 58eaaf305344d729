package com.elrorio.ftpapplet.console;

/**
 * One file of the transfer list: its local path, its remote path, the direction (0 upload,
 * 1 download, as the transfers' events give it) and its state: 0 running, 1 stopped, 2 failed.
 * Items of the same paths and direction are equal, whatever their kind.
 */
public class TransferItem {

    private final String localPath;
    private final String remotePath;
    private final int direction;
    /**
     * volatile because transfer threads write the state and the event thread reads it without a
     * lock.
     */
    private volatile int status;

    public TransferItem(String localPath, String remotePath, int direction) {
        this.localPath = localPath;
        this.remotePath = remotePath;
        this.direction = direction;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public int getDirection() {
        return direction;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TransferItem)) {
            return false;
        }
        TransferItem other = (TransferItem) o;
        // Neither state nor kind plays a part, so a running item, its progress and its ended form
        // are all equal. Both paths must be non-null.
        return direction == other.direction && localPath.equals(other.localPath) && remotePath.equals(other.remotePath);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal items hash alike.
        return (localPath.hashCode() * 31 + remotePath.hashCode()) * 31 + direction;
    }

    @Override
    public String toString() {
        // Written in the transfer's direction: a download reads "remote -> local".
        return direction == 1 ? remotePath + " -> " + localPath : localPath + " -> " + remotePath;
    }
}
