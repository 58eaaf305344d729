package com.elrorio.ftpapplet.console;

/** One file to transfer: its local path, its remote path, and the direction (0 download, 1 upload). */
public class TransferItem {

    private final String localPath;
    private final String remotePath;
    private final int direction;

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

    @Override
    public String toString() {
        return direction == 0 ? remotePath + " -> " + localPath : localPath + " -> " + remotePath;
    }
}
