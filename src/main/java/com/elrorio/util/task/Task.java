package com.elrorio.util.task;

/** A unit of work that a thread runs. */
public interface Task extends Runnable {
}
