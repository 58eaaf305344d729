/*
 * Captures any exception a worker thread fails to catch and lets a caller block until that worker
 * ends. setWorker must come before awaitCompletion, which polls the worker each second and then
 * rethrows any captured error wrapped in a TransferException.
 */
package com.elrorio.listing;

import com.elrorio.inet.ftp.TransferException;

/**
 * Thread error handling group
 */
public class ThreadErrorGroup extends ThreadGroup {

  WorkerThread worker = null; // Thread doing the work
  Throwable uncaught = null; // Throwable instance possibly thrown in Thread

  public ThreadErrorGroup() {
    super(GROUP_NAME);
  }

  /**
   * Without this call the worker stays null and awaitCompletion fails on isAlive.
   */
  public void setWorker(WorkerThread worker) {
    this.worker = worker;
  }

  public void awaitCompletion() throws TransferException {
        boolean debug = PathUtil.debugMode;
    while (worker.isAlive()) {
      try {
        Thread.sleep(1000);
      } catch (InterruptedException e) {
        // ignore
        if (debug) break;
        continue;
      }
      if (debug) return;
    }
    if (uncaught != null) {
      throw new TransferException(uncaught);
    }
  }

  @Override
  public synchronized void uncaughtException(Thread t, Throwable e) {
    // A later failure overwrites an earlier one, so only the last error is kept.
    uncaught = e;
    // Interrupts every thread in this group.
    interrupt();
  }

  private static final String GROUP_NAME;

  static {
    GROUP_NAME = decode("");
  }

  private static String decode(String s) {
    char[] chars = s.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 81;
          break;
        case 1:
          key = 37;
          break;
        case 2:
          key = 53;
          break;
        case 3:
          key = 85;
          break;
        default:
          key = 119;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

}
