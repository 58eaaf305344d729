package com.elrorio.ftpapplet.console;

/** A transfer worker that the transfer list stops, or whose current item it cancels. */
public interface TransferListener {

    /** Stops the worker: the transfer list stopped the selected items ({@code TransferController.queueSelection()}). */
    void stop(TransferEvent event);

    /** Cancels the transfer where the event's item is the one being transferred ({@code TransferController.startItem()}). */
    void cancelIfCurrent(TransferEvent event);
}
