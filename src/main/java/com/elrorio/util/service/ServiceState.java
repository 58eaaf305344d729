package com.elrorio.util.service;

/** Where a {@link Service} stands in its life cycle. */
public enum ServiceState {
    CLOSED,
    OPEN,
    /**
     * The state after Service.shutdown, which the interface means to be for good.
     */
    SHUTDOWN
}
