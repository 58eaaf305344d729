package com.elrorio.transfer.event;

/**
 * A worker's connection was found up, or connected again, by its
 * com.elrorio.transfer.worker.ConnectionWatchdog.
 */
public class ConnectionCheckedEvent {

    private final int index;

    /** @param index the worker's number in its group, from 0 */
    public ConnectionCheckedEvent(int index) {
        this.index = index;
    }

    @Override
    public String toString() {
        // Counted from 1 for people, so index 0 reads "connection 1 checked".
        return "connection " + (index + 1) + " checked";
    }
}
