/*
 * Base for a unit of work that reports progress to an optional listener and can be cancelled and
 * joined. run sets the lock latch while the hooks and execute run and clears it afterwards, so
 * isRunning, isDone and the await methods all read that one latch. cancel only sets a second
 * latch, which join checks. The static mode field steers join, the notify methods and logging.
 */
package com.elrorio.util.task;

import com.elrorio.util.Latch;
import com.elrorio.inet.tunnel.core.config.ConfigFlags;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractTask implements Task {

    protected final String name;
    /**
     * Set for the duration of run; pause and resume also wait on it.
     */
    protected final Latch lock;
    /**
     * Separate from lock, so cancelling does not end run; clearCancel stops join from throwing
     * again.
     */
    protected final Latch cancelled;
    protected volatile TaskListener listener;
    protected final Logger logger;

    protected AbstractTask() {
        this("");
    }

    protected AbstractTask(String name) {
        int currentMode = mode;
        this.name = name;
        lock = new Latch(false);
        cancelled = new Latch(false);
        logger = Logger.getLogger(MESSAGES[0]);
        if (currentMode != 0) {
            int flags = ConfigFlags.mode;
            flags++;
            ConfigFlags.mode = flags;
        }
    }

    public String getName() {
        return name;
    }

    public TaskListener getListener() {
        return listener;
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    public boolean isRunning() {
        return lock.isSet();
    }

    public boolean awaitRunning(long timeout) {
        return lock.awaitSet(timeout);
    }

    public void pause() {
        lock.awaitSet();
    }

    public boolean isDone() {
        return lock.isClear();
    }

    public boolean awaitCompletion(long timeout) {
        return lock.awaitClear(timeout);
    }

    public void resume() {
        lock.awaitClear();
    }

    public void join() throws TaskCancelledException {
        int currentMode = mode;
        // wait needs the monitor of lock; run synchronizes on the task instead, so waiting here
        // never blocks run.
        synchronized (lock) {
            boolean cancelled;
            while (true) {
                // With mode zero this polls: while the task is not done and not cancelled it waits
                // up to 100 ms and checks again, so a task finishing 250 ms later is noticed after
                // about three waits, even with no notify.
                if (!isDone()) {
                    cancelled = isCancelled();
                    if (currentMode != 0) {
                        break;
                    }
                    if (!cancelled) {
                        try {
                            lock.wait(100L);
                            continue;
                        } catch (Exception e) {
                            if (currentMode == 0) {
                                continue;
                            }
                        }
                    }
                }
                // Rechecked after the loop, so a task that finished but was cancelled still makes
                // join throw.
                cancelled = isCancelled();
                break;
            }

            if (cancelled) {
                throw new TaskCancelledException();
            }
        }

        if (ConfigFlags.mode != 0) {
            currentMode++;
            mode = currentMode;
        }
    }

    public void cancel() {
        cancelled.set(true);
    }

    public boolean isCancelled() {
        return cancelled.isSet();
    }

    public void clearCancel() {
        cancelled.set(false);
    }

    /**
     * Synchronized on the task, so two threads calling run on one instance execute it one after
     * the other.
     */
    public synchronized void run() {
        // Set before onStart so isRunning is already true inside the hooks and listener callbacks.
        lock.set(true);
        try {
            onStart();
            notifyStart();
            execute();
        } catch (Throwable e) {

            // Failures from onStart, notifyStart or execute all land here; if onError or
            // notifyFailed throws, the finally block still runs.
            logError(e);

            onError(e);
            notifyFailed(e);

        } finally {

            onDone();

            // Cleared before notifyDone, so the listener sees isDone true inside taskFinished.
            lock.set(false);
            notifyDone();

        }
    }

    protected abstract void execute() throws Exception;

    protected void onStart() {
    }

    protected void onError(Throwable e) {
    }

    protected void onDone() {
    }

    protected void notifyStart() {
        // Copied once so that a concurrent setListener(null) between the check and the call cannot
        // cause a NullPointerException.
        TaskListener current = listener;
        if (mode == 0 && current == null) {
            return;
        }

        current.taskStarted(this);

    }

    protected void notifyFailed(Throwable e) {
        TaskListener current = listener;
        if (mode == 0 && current == null) {
            return;
        }

        current.taskFailed(this, e);

    }

    protected void notifyDone() {
        TaskListener current = listener;
        if (mode == 0 && current == null) {
            return;
        }

        current.taskFinished(this);

    }

    protected void logError(Throwable e) {

        // Logs the throwable at FINE only when that level is enabled for the shared logger.
        if (mode != 0 || logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, MESSAGES[1], e);
        }
    }

    private static final String[] MESSAGES;

    // The texts are stored XOR-encoded with a five-value key.
    static {
        String[] encoded = new String[]{
                "",
                ""
        };
        MESSAGES = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 57;
                        break;
                    case 1:
                        key = 21;
                        break;
                    case 2:
                        key = 39;
                        break;
                    case 3:
                        key = 113;
                        break;
                    default:
                        key = 36;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            MESSAGES[n] = new String(chars).intern();
        }
    }

    public static int mode;
}
