package com.elrorio.util.task;

/** Is told when a task starts, fails and finishes. */
public interface TaskListener {

    void taskStarted(Task task);

    /**
     * Takes a Throwable, so errors as well as exceptions can be passed on.
     */
    void taskFailed(Task task, Throwable cause);

    void taskFinished(Task task);
}
