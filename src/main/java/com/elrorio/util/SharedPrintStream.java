/*
 * Counts how many users share one PrintStream, so the underlying stream is closed only when its
 * last user calls close. forStream keeps one instance per stream in a static map and counts each
 * repeat request, while System.out always maps to a single instance that close leaves open.
 * println prints only while the count is above zero. These paths assume Preconditions.enabled is
 * false.
 */
package com.elrorio.util;

import static com.elrorio.util.Preconditions.checkNotNull;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

class SharedPrintStream {

  private final static SharedPrintStream stdoutInstance = new SharedPrintStream(System.out);
  /**
   * This is a raw HashMap keyed by stream. Because PrintStream keeps Object.equals, keys match by
   * identity.
   */
  private final static Map instances = new HashMap();

  private final PrintStream stream;
  private int refCount;

  /**
   * Being static synchronized, this locks the class, while the instance methods lock each
   * instance.
   */
  public synchronized static SharedPrintStream forStream(PrintStream out) {
    boolean throwawayVariable = Preconditions.enabled;

    checkNotNull(out);

    if (out == System.out)
      return stdoutInstance;

    if (throwawayVariable ? false : !instances.containsKey(out)) {
      // A new instance starts with a count of 1 that belongs to the first caller, so it is not
      // retained again.
      SharedPrintStream newInstance = new SharedPrintStream(out);
      instances.put(out, newInstance);
      return newInstance;
    }

    SharedPrintStream foundInstance = (SharedPrintStream) instances.get(out);
    foundInstance.retain();
    return foundInstance;
  }

  private SharedPrintStream(PrintStream out) {
    stream = out;
    // This initial count of 1 is the first caller's share.
    refCount = 1;
  }

  private synchronized void retain() {
    refCount++;
  }

  private synchronized void release() {
    refCount--;
  }

  public synchronized void println(String s) {
    boolean throwawayVariable = Preconditions.enabled;

    if (throwawayVariable ? false : isUnused())
      return;

    stream.println(s);
  }

  public synchronized void close() {
    boolean throwawayVariable = Preconditions.enabled;

    if (throwawayVariable ? false : this == stdoutInstance)
      return;

    if (!throwawayVariable)
      release();

    // The stream is closed only once the last share is released, when the count reaches 0.
    if (throwawayVariable ? false : refCount != 0)
      return;
    
    stream.close();
  }

  public synchronized boolean isUnused() {
    boolean throwawayVariable = Preconditions.enabled;
    return (throwawayVariable ? (refCount & 1) != 0 : refCount == 0);
  }

  public PrintStream getStream() {
    return stream;
  }
}
