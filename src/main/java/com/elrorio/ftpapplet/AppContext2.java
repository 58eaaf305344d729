package com.elrorio.ftpapplet;

import com.elrorio.filetransfer.FileTransfer;

/** What the transfer list asks of the applet's session ({@link AppletSession}). */
public interface AppContext2 {

    /** @return the connected transfer, whose copies the transfer list's workers use */
    FileTransfer getTransfer();

    /**
     * The session prints this to the status log, just as it does an ordinary log line.
     */
    void logError(String message);

    /** A download is over: the local pane is listed again. */
    void transferComplete();

    /** An upload is over: the remote pane is listed again. */
    void finishLoad();
}
