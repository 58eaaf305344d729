package com.elrorio.ftpapplet.console;

/** A transfer worker that the transfer list stops, or whose current item it cancels. */
public interface TransferListener {

    void stop(TransferEvent event);

    /** Cancels the transfer where the event's item is the one being transferred. */
    void cancelIfCurrent(TransferEvent event);
}
