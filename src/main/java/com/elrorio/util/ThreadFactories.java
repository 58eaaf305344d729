package com.elrorio.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Thread factories. */
public final class ThreadFactories {

    private ThreadFactories() {
    }

    /** Makes daemon threads named after {@code name} and a running number. */
    public static ThreadFactory named(final String name) {
        // Each factory has its own counter, numbering its threads from 1: name-1, name-2.
        final AtomicInteger count = new AtomicInteger();
        return runnable -> {
            Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
            // Daemon threads don't keep the JVM alive at exit.
            thread.setDaemon(true);
            return thread;
        };
    }
}
