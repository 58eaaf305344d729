package com.elrorio.util;

/** Measures the time since it was made. */
public final class Stopwatch {

    private final long startTime = Clock.currentTime();

    /** @return the milliseconds since this stopwatch was made */
    public long elapsed() {
        // Elapsed time counts from construction, not from the first call.
        return Clock.currentTime() - startTime;
    }
}
