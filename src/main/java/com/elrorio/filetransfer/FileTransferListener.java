/*
 * Has one callback per kind of event; an event class picks one of these in its accept method, so
 * adding an event kind means a new method here and an update to every implementor.
 */
package com.elrorio.filetransfer;

/**
 * Receives the events of a {@link FileTransfer}.
 */
public interface FileTransferListener {

    void connected(FileTransferConnectedEvent ev);

    void disconnected(FileTransferDisconnectedEvent ev);

    void upload(FileTransferUploadEvent ev);

    void download(FileTransferDownloadEvent ev);

    void progress(FileTransferProgressEvent ev);

    void commandSent(FileTransferCommandEvent ev);

    void responseReceived(FileTransferResponseEvent ev);

    void deleteDir(FileTransferDeleteDirEvent ev);

    void deleteFile(FileTransferDeleteFileEvent ev);

    void renameFile(FileTransferRenameFileEvent ev);

    void createDir(FileTransferCreateDirEvent ev);

    void changeDir(FileTransferChangeDirEvent ev);

    void sslHandshakeCompleted(SslHandshakeEvent ev);
}
