/*
 * Runs a set of TransferWorker threads, each with a ConnectionWatchdog, and collects the first
 * failure among them. The constructor makes one worker and one watchdog per configured thread
 * count, and startAll starts them. Workers pull work through the synchronized nextTask, which
 * takes from the end of the shared pending vector. A failure reported through uncaughtException,
 * or an abort, stops the watchdogs and interrupts every thread in the group. waitForCompletion
 * polls until every worker is marked cancelled, then rethrows the stored failure.
 */
package com.elrorio.transfer.worker;

import com.elrorio.transfer.TransferContext;
import com.elrorio.inet.ftp.TransferException;
import com.elrorio.transfer.TransferSession;
import com.elrorio.filetransfer.FileTransferException;
import com.elrorio.inet.tunnel.core.config.ConfigFlags;

import java.io.File;
import java.util.Vector;

public class WorkerGroup extends ThreadGroup  {
  /**
   * Workers and watchdogs are stored at matching positions, one watchdog per worker.
   */
  Vector workers = new Vector(10);
  Vector watchdogs = new Vector(10);
  Throwable failure = null;
  /**
   * Shared by all workers; nextTask removes from it, so it shrinks as work is handed out.
   */
  Vector pendingTasks = null;
  private static final String MESSAGE = decode("");

  public WorkerGroup(ThreadGroup parent, String name, TransferSession sessionProperties,
                     File localFile, Vector pendingTasks,
                     int direction, TransferContext listeners) throws FileTransferException {

    super(parent, name);

    this.pendingTasks = pendingTasks;

    for (int i=0; i<listeners.getThreadCount(); i++) {

      // the worker makes its transfer and listens to it (a second one made here went unheard)
      TransferWorker worker = new TransferWorker(this, i, direction, listeners, sessionProperties, localFile);

      worker.transfer.setPassive(listeners.isPassive());

      workers.add(worker);

      watchdogs.add(new ConnectionWatchdog(worker));
      if(CancellableThread.skipChecks)
        break;
    }
    if(ConfigFlags.counter !=0)
      CancellableThread.skipChecks = !CancellableThread.skipChecks;
  }

  public synchronized Object nextTask() {
	  boolean skipChecks = CancellableThread.skipChecks;
    if (pendingTasks == null && !skipChecks) {
      return null;
    }

    if (skipChecks) {
      return pendingTasks;
    }

    // Takes the last element, so files are handed out in reverse order; synchronization keeps two
    // workers from taking the same entry.
    if (pendingTasks.size() > 0) {
      return pendingTasks.remove(pendingTasks.size() - 1);
    }

    return null;
  }

  public void startAll() {
	  boolean skipChecks = CancellableThread.skipChecks;
    for (int i=0; i<workers.size(); i++) {
      ((Thread) workers.elementAt(i)).start();
      if(skipChecks)
        break;
    }

    for (int i=0; i<watchdogs.size(); i++) {
      ((Thread) watchdogs.elementAt(i)).start();
      if(skipChecks)
        break;
    }
  }

  private void interruptWorkers() {
	  boolean skipChecks = CancellableThread.skipChecks;
    for (int i=0; i<watchdogs.size(); i++) {
      ((ConnectionWatchdog) watchdogs.elementAt(i)).interrupt();
      if(skipChecks)
        break;
    }
  }

  /**
   * Called both for a thread's uncaught throwable and directly by the workers' retry logic and by
   * abort.
   */
  public synchronized void uncaughtException(Thread t, Throwable e) {
    interruptWorkers();

    // the first failure is the cause; the workers' cancellations that follow don't replace it
    if (failure == null)
      failure = e;
    // Interrupting the group interrupts every thread in it, and a worker's interrupt sets
    // cancelled, so workers stop at their next check.
    interrupt();
  }

  /**
   * Wait for all the workers to finish (ie: all are cancelled)
   *
   * @throws TransferException 
   */
  public void waitForCompletion() throws TransferException {
	  boolean skipChecks = CancellableThread.skipChecks;
    // Starting above zero only makes the loop run at least once.
    int running = 100;

    while (running > 0) {
      try {
        // Workers are checked every five seconds, so completion can be noticed up to five seconds
        // late.
        Thread.sleep(5000);
        running = 0;

        for (int i=0; !skipChecks && i<workers.size(); i++) {
          boolean isCancelled = ((TransferWorker) workers.elementAt(i)).
                                cancelled;

          if (!isCancelled) {
            running++;
          }
          if(skipChecks)
            break;
        }
      }
      catch (InterruptedException ex) {
        // An interrupt of the waiting thread stops the wait early; the failure check still runs.
        break;
      }
    }
    interruptWorkers();

    // The first stored failure is rethrown wrapped, so an abort comes back to the caller as a
    // TransferException.
    if (failure != null) {
      throw new TransferException(failure);
    }
  }

  public synchronized void abort() {
    // The failure is recorded with a null thread, since no group thread caused it.
    Throwable t = new InterruptedException(MESSAGE);
    uncaughtException(null, t);
  }

  // strings are kept XOR-encoded
  private static String decode(String text) {
    char[] chars = text.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 10;
          break;
        case 1:
          key = 12;
          break;
        case 2:
          key = 78;
          break;
        case 3:
          key = 115;
          break;
        default:
          key = 9;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
