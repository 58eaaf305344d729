package com.elrorio.util;

import java.util.concurrent.TimeUnit;

/**
 * A span of time, in an amount and a unit. It also runs as a stopwatch from
 * the moment it is made: {@link #isExpired()} tells whether the span has passed.
 */
public class Timeout {

    public final long amount;
    public final TimeUnit unit;
    private final long startTime;

    public Timeout(long amount, TimeUnit unit) {
        this.amount = amount;
        this.unit = Preconditions.checkNotNull(unit);
        // The clock starts at construction, not at first use, so isExpired counts from here.
        this.startTime = System.currentTimeMillis();
    }

    /** A span of {@code millis} milliseconds. */
    public Timeout(long millis) {
        this(millis, TimeUnit.MILLISECONDS);
    }

    public static Timeout of(long millis) {
        return new Timeout(millis);
    }

    public static Timeout ofMillis(long millis) {
        return new Timeout(millis);
    }

    public static Timeout ofSeconds(long seconds) {
        return new Timeout(seconds, TimeUnit.SECONDS);
    }

    public static Timeout ofMinutes(long minutes) {
        return new Timeout(minutes, TimeUnit.MINUTES);
    }

    public long toMillis() {
        // TimeUnit.toMillis saturates at Long.MAX_VALUE instead of overflowing. Example:
        // ofMinutes(2) gives 120000.
        return unit.toMillis(amount);
    }

    public long getMillis() {
        return toMillis();
    }

    /** Sleeps for the span. */
    public void sleep() throws InterruptedException {
        // TimeUnit.sleep returns at once for zero or negative amounts.
        unit.sleep(amount);
    }

    /** Sleeps for the span, keeping the thread's interrupt status if woken early. */
    public void pause() {
        Clock.pause(toMillis());
    }

    public long getStartTime() {
        return startTime;
    }

    public long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /** True once the span has passed since this timeout was made. */
    public boolean isExpired() {
        // A zero or negative span counts as expired from the start.
        return getCurrentTime() - startTime >= toMillis();
    }

    public String toString() {
        // Example: ofSeconds(5) prints "5 seconds".
        return amount + " " + unit.name().toLowerCase();
    }
}
