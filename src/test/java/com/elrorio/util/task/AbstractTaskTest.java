/*
 * Runs AbstractTask subclasses whose execute blocks on a Latch, either on a worker thread or by
 * calling run directly. The cases check the running, done and cancelled queries, the order of
 * listener events, what join does after success and after cancel, and how a failure from execute
 * is reported.
 */
package com.elrorio.util.task;

import static org.junit.jupiter.api.Assertions.*;

import com.elrorio.util.Latch;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.jupiter.api.Test;

class AbstractTaskTest {

    /**
     * execute waits up to 5000 ms for the gate and then throws failure if one is set, so each test
     * decides when and how the task ends.
     */
    static class Gated extends AbstractTask {
        final Latch gate = new Latch(false);
        Exception failure;

        @Override
        protected void execute() throws Exception {
            gate.awaitSet(5000);
            if (failure != null) throw failure;
        }
    }

    static class Recorder implements TaskListener {
        /**
         * Events are added on the worker thread while the test thread reads them, so the list is
         * synchronized.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<>());

        public void taskStarted(Task task) { events.add("started"); }
        public void taskFailed(Task task, Throwable cause) { events.add("failed " + cause.getMessage()); }
        public void taskFinished(Task task) { events.add("finished"); }
    }

    @Test
    void runsOnAThreadAndJoinWaitsForTheEnd() throws Exception {
        Gated task = new Gated();
        Recorder rec = new Recorder();
        task.setListener(rec);
        Thread worker = new Thread(task);
        worker.start();
        // Once awaitRunning returns true, execute has started and is held at the closed gate, so
        // the task is running but not done.
        assertTrue(task.awaitRunning(5000));
        assertTrue(task.isRunning());
        assertFalse(task.isDone());
        // The gate opens only after 50 ms, so join has to wait for the task to end.
        Thread opener = new Thread(() -> { sleep(50); task.gate.set(true); });
        opener.start();
        task.join();
        assertTrue(task.isDone());
        assertTrue(task.awaitCompletion(5000));
        worker.join(5000);
        // A successful run reports started and finished, with no failed event.
        assertEquals(List.of("started", "finished"), rec.events);
    }

    @Test
    void failuresAreReportedAndCancelEndsJoin() throws Exception {
        Gated failing = new Gated();
        Recorder rec = new Recorder();
        failing.setListener(rec);
        failing.failure = new Exception("boom");
        failing.gate.set(true);
        // run is called on the test thread and does not rethrow the failure from execute. The
        // listener gets failed, carrying the cause's message, between started and finished.
        failing.run();
        assertTrue(failing.isDone());
        assertEquals(List.of("started", "failed boom", "finished"), rec.events);

        Gated quiet = new Gated();                   // no listener: nothing to tell
        quiet.failure = new Exception("boom");
        quiet.gate.set(true);
        // Without a listener, a failing run still completes and leaves the task done.
        quiet.run();
        assertTrue(quiet.isDone());

        Gated blocked = new Gated();
        Thread worker = new Thread(blocked);
        worker.start();
        assertTrue(blocked.awaitRunning(5000));
        blocked.cancel();
        assertTrue(blocked.isCancelled());
        // While the task is cancelled, join throws TaskCancelledException. After clearCancel and
        // opening the gate, the task completes and a later join returns normally.
        assertThrows(TaskCancelledException.class, blocked::join);
        blocked.clearCancel();
        blocked.gate.set(true);
        assertTrue(blocked.awaitCompletion(5000));
        blocked.join();
        worker.join(5000);
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching InterruptedException cleared.
            Thread.currentThread().interrupt();
        }
    }
}
