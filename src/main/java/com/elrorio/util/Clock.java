package com.elrorio.util;

/** Wall-clock time in milliseconds, deadlines and pauses. */
public final class Clock {

    private Clock() {
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    /** The time {@code millis} from now. */
    public static long deadline(long millis) {
        // Overflows for huge millis: Long.MAX_VALUE gives a negative deadline that has already
        // passed. Latch handles that value apart.
        return currentTime() + millis;
    }

    public static boolean isExpired(long deadline) {
        // Wall-clock based, so setting the system clock moves every deadline.
        return currentTime() >= deadline;
    }

    /** Sleeps for {@code millis}; an interrupt ends the pause early and stays set. */
    public static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
