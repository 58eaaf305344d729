package com.elrorio.util.task;

/** The task that was waited for has been cancelled. */
public class TaskCancelledException extends Exception {
}
