package com.elrorio.transfer;

import com.elrorio.b.a.WorkerListener;
import com.elrorio.transfer.event.ConnectionCheckedEvent;
import com.elrorio.transfer.event.ProgressEvent;
import com.elrorio.transfer.event.TransferCompletedEvent;

import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * How a transfer engine's workers (com.elrorio.transfer.worker.WorkerGroup) work, and whom they
 * tell: how many run at once, each over a connection of its own; passive mode; the transfer mode
 * (0 automatic, 1 ASCII, 2 binary) and the names sent as ASCII whatever the mode; how many tries
 * a file and a lost connection get; whether a file takes the remote file's time (0) or not; the
 * log; and the listeners ({@link WorkerListener}) of each file's progress and end and of the connection checks.
 */
public class TransferContext {

    private final int threadCount;
    private final boolean passive;
    private final int transferMode;
    private final String asciiPattern;
    private final int retries;
    private final int timestampMode;
    private final PrintStream log;
    /**
     * Copy-on-write, so listeners can be added while workers fire events. Each loop walks a
     * snapshot, so a listener added during one loop hears only later events.
     */
    private final List<WorkerListener> listeners = new CopyOnWriteArrayList<WorkerListener>();

    /**
     * @param asciiPattern comma-separated endings of the names sent as ASCII; null for none
     * @param retries      tries a file or a connect gets, at least 1
     * @param log          where the workers log; null for nowhere
     */
    public TransferContext(int threadCount, boolean passive, int transferMode, String asciiPattern, int retries,
            int timestampMode, PrintStream log) {
        // Values are stored as given; nothing here checks that retries is at least 1 or that the
        // modes are in range.
        this.threadCount = threadCount;
        this.passive = passive;
        this.transferMode = transferMode;
        this.asciiPattern = asciiPattern;
        this.retries = retries;
        this.timestampMode = timestampMode;
        this.log = log;
    }

    public void addListener(WorkerListener listener) {
        listeners.add(listener);
    }

    public int getThreadCount() {
        return threadCount;
    }

    public boolean isPassive() {
        return passive;
    }

    public int getTransferMode() {
        return transferMode;
    }

    public String getAsciiPattern() {
        // Returned with its commas; splitting it is up to the caller.
        return asciiPattern;
    }

    public int getRetries() {
        return retries;
    }

    public int getTimestampMode() {
        return timestampMode;
    }

    /**
     * PrintStream.println locks the stream, so each worker's message stays one whole line.
     */
    public void log(String message) {
        if (log != null) {
            log.println(message);
        }
    }

    public void fireProgress(ProgressEvent event) {
        // An exception from a listener ends the loop, so the listeners after it miss the event,
        // and the exception reaches the worker that fired it.
        for (WorkerListener listener : listeners) {
            listener.fileProgress(event);
        }
    }

    public void fireTransferCompleted(TransferCompletedEvent event) {
        for (WorkerListener listener : listeners) {
            listener.fileCompleted(event);
        }
    }

    public void fireConnectionChecked(ConnectionCheckedEvent event) {
        for (WorkerListener listener : listeners) {
            listener.connectionChecked(event);
        }
    }
}
