package com.elrorio.transfer.worker;

import com.elrorio.inet.ftp.TransferException;
import com.elrorio.transfer.event.ConnectionCheckedEvent;

public class ConnectionWatchdog extends CancellableThread {
  TransferWorker owner = null;
  public static int timeout = 60000;
  private int pollCount = (timeout / pollInterval);
  private static final String[] STRINGS = { decode(""), decode("") };

  public ConnectionWatchdog(TransferWorker owner) {
    super(owner.getThreadGroup(),
          STRINGS[1] + owner.index);
    this.owner = owner;
  }

  /**
   * Run the thread: Every "timeout" milliseconds, check to make sure the worker
   * is connected, and try to connect if not. Stops once the worker is no
   * longer alive.
   */
  public void run() {
    while (owner != null && owner.isAlive()) {
      try {
        checkCancelled();

        // sleep for a while
        for (int i=0; i<pollCount; i++) {
          sleep(pollInterval);
          checkCancelled();
        }

        int retries = 1;
        boolean done = false;
        while (!done) {
          try {
            done = owner.transfer.isConnected();
            if (!done) {
              owner.transfer.connect();
            }
          }
          catch (Exception ex) {
            if (retries >= owner.maxRetries) {
              TransferException transferError = new TransferException(
                STRINGS[0] + retries);
              this.getThreadGroup().uncaughtException(this, transferError);
              return;
            }
            else {
              retries++;
            }
          }
        }

        owner.listener.fireConnectionChecked(new ConnectionCheckedEvent(owner.index));
      }
      catch (Throwable t) {
        // cancelled or interrupted: check again whether the worker is still alive
      }
    }
  }

  public void interrupt() {
    super.interrupt();
  }

  // strings are kept XOR-encoded
  private static String decode(String text) {
    char[] chars = text.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 90;
          break;
        case 1:
          key = 81;
          break;
        case 2:
          key = 85;
          break;
        case 3:
          key = 90;
          break;
        default:
          key = 106;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
