package com.elrorio.listing;

/**
 * The thread whose work a {@link ThreadErrorGroup} waits for: it runs in the group, which keeps
 * what it throws and hands it on from {@link ThreadErrorGroup#awaitCompletion()}.
 */
public class WorkerThread extends Thread {

    public WorkerThread(ThreadErrorGroup group, Runnable work) {
        super(group, work);
        // Runs in the constructor, before start() can be called, so the group knows its worker
        // before the work runs.
        group.setWorker(this);
    }
}
