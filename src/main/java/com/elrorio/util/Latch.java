package com.elrorio.util;

/** A flag that threads can set, clear and wait on. */
public class Latch {

    private boolean set;

    public Latch(boolean set) {
        this.set = set;
    }

    public synchronized void set(boolean value) {
        set = value;
        // notifyAll, because waiters for set and for clear share this monitor, and a single notify
        // could wake the wrong one.
        notifyAll();
    }

    public synchronized boolean isSet() {
        return set;
    }

    public synchronized boolean isClear() {
        return !set;
    }

    public void awaitSet() {
        await(true, Long.MAX_VALUE);
    }

    public void awaitClear() {
        await(false, Long.MAX_VALUE);
    }

    /** Waits at most {@code millis} for the flag to be set; returns whether it is. */
    public boolean awaitSet(long millis) {
        return await(true, millis);
    }

    /** Waits at most {@code millis} for the flag to be cleared; returns whether it is. */
    public boolean awaitClear(long millis) {
        return await(false, millis);
    }

    /** An interrupt ends the wait early and stays set on the thread. */
    private synchronized boolean await(boolean wanted, long millis) {
        // Long.MAX_VALUE means no limit; adding it to the time would overflow to a deadline
        // already past.
        long deadline = millis == Long.MAX_VALUE ? Long.MAX_VALUE : Clock.deadline(millis);
        try {
            while (set != wanted) {
                long left = deadline - Clock.currentTime();
                if (left <= 0) {
                    return false;
                }
                // left is above 0 here, since wait(0) would wait forever. The loop checks again
                // after each wakeup, spurious or not.
                wait(left);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // After an interrupt, this gives the current state, which may still be the unwanted one.
        return set == wanted;
    }
}
