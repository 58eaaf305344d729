package com.elrorio.transfer.event;

import com.elrorio.b.a.b;

/**
 * A worker's connection was found up, or connected again, by its
 * com.elrorio.transfer.worker.ConnectionWatchdog; the listeners take it as {@link b}.
 */
public class ConnectionCheckedEvent extends b {

    /** @param index the worker's number in its group, from 0 */
    public ConnectionCheckedEvent(int index) {
        super(index);
    }
}
