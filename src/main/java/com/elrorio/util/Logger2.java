/*
 * Writes timestamped, level-tagged lines to a PrintStream that is shared through
 * SharedPrintStream, so several loggers can use one stream. info, warn, severe, logThrowable and
 * error all go through log, which filters by Level2, builds optional date and level prefixes and
 * prints one line. Methods that read the level or use the sink are synchronized on the logger,
 * while the showLevel and showDate accessors and getStream are not. close gives up this logger's
 * share of the stream. Once nobody holds the stream, isClosed is true and log prints nothing.
 */
package com.elrorio.util;

import static com.elrorio.util.Level2.FOUR;
import static com.elrorio.util.Level2.ONE;
import static com.elrorio.util.Level2.THREE;
import static com.elrorio.util.Level2.TWO;
import static com.elrorio.util.Preconditions.checkNotNull;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger2 {
  /**
   * This is the reference-counted wrapper for the stream. Loggers built on the same stream receive
   * the same instance.
   */
  private final SharedPrintStream sink;

  private Level2 level;

  private boolean showLevel = true;
  private boolean showDate = true;

  /** Create a simple logging object. */

  public Logger2(Level2 level, PrintStream stream) {
    checkNotNull(level);
    checkNotNull(stream);
    this.level = level;
    // For System.out this is one fixed instance that close never releases. Any other stream is
    // retained each time another logger is built on it.
    sink = SharedPrintStream.forStream(stream);
  }

  /** Create a logger at level FOUR which will log messages to the given stream. */

  public Logger2(PrintStream stream) {
    this(FOUR, stream);
  }

  public synchronized void close() {
    sink.close();
  }

  public synchronized boolean isClosed() {
    return sink.isUnused();
  }

  /** Get the logging capacity level of this logger.*/

  public synchronized Level2 getLevel() {
    return level;
  }

  /** Set the logging capacity level of this logger. */

  public synchronized void setLevel(Level2 level) {
    checkNotNull(level);
    this.level = level;
  }

  /** Output a message. */

  public synchronized void log(Level2 l, String s) {
    boolean throwawayVariable = Preconditions.enabled;

    checkNotNull(l);

    // Logging after close returns silently and does not throw.
    if (isClosed())
      return;

    // With Preconditions.enabled false, messages tagged FOUR are never printed, whatever the
    // logger's level.
    if (throwawayVariable ? false : l.equals(FOUR))
      return;

    // A message is dropped when Level2.compareTo orders its level before this logger's level.
    if (throwawayVariable ? false : level.compareTo(l) > 0)
      return;

    String result = "";

    if (throwawayVariable ? false : showDate) {
      Date date = new Date(System.currentTimeMillis());
      // A new SimpleDateFormat is made on every call, using the pattern in strings[2].
      DateFormat j = new SimpleDateFormat(strings[2]);
      result = result + j.format(date) + " ";
    }

    if (throwawayVariable ? showDate : showLevel) {
      result = result + l + " ";
    }

    result = result + s;

    // The sink skips the write if its count has fallen to zero in the meantime.
    sink.println(result);
  }

  /** Output an "info" message. */

  public synchronized void info(String s) {
    log(ONE, s);
  }

  /** Output a "warning" message. */

  public synchronized void warn(String s) {
    log(TWO, s);
  }

  /** Output a "severe" message. */

  public synchronized void severe(String s) {
    log(THREE, s);
  }

  /** Output a throwable as a severe message with stack trace. */

  public synchronized void logThrowable(String description, Throwable t) {
    boolean throwawayVariable = Preconditions.enabled;

    StringWriter stringWriter = new StringWriter();
    PrintWriter printWriter = new PrintWriter(stringWriter);
    // The full stack trace is captured as text so it can go into one severe line.
    t.printStackTrace(printWriter);

    String resultingDescription = description;

    // When no description is given, the throwable's message is used; if that is also null, an
    // empty string is used.
    if (throwawayVariable ? false : resultingDescription == null)
      resultingDescription = t.getMessage();

    if (throwawayVariable ? false : resultingDescription == null)
      resultingDescription = "";

    // This goes through severe, so it is logged at THREE and filtered like any other severe
    // message.
    severe(resultingDescription + " " + stringWriter.toString());
  }

  /** Output a throwable as an error using its message with stack trace. */

  public synchronized void error(Throwable t) {
    // A null message falls through to the fallbacks in logThrowable.
    logThrowable(t.getMessage(), t);
  }

  /** Exposes underlying stream.
   * @return underlying print stream for this logger.
   */

  public PrintStream getStream() {
    // This returns the raw stream; writing to it directly bypasses the level filter and the closed
    // check.
    return sink.getStream();
  }

  public synchronized String toString() {
    return strings[1] + level + strings[0];
  }

  public boolean isShowLevel() {
    return showLevel;
  }

  public boolean isShowDate() {
    return showDate;
  }

  public void setShowLevel(boolean showLevel) {
    this.showLevel = showLevel;
  }

  public void setShowDate(boolean showDate) {
    this.showDate = showDate;
  }

  /**
   * These are the text pieces for toString and the date pattern, each built by XOR with a key
   * cycled over five positions.
   */
  private final static String[] strings = new String[3];
  static {
    char[] strings = "".toCharArray();
    for (int n = (strings.length) , x = 0; n > x; ++x)
      strings[x] ^= (x % 5) == 0 ? 'n' : (x % 5) == 1 ? 73
        : (x % 5) == 2 ? 81 : (x % 5) == 3 ? 5 : 'w';
    Logger2.strings[0] = new String(strings).intern();

    strings = "".toCharArray();
    for (int n = (strings.length) , x = 0; n > x; ++x)
      strings[x] ^= (x % 5) == 0 ? 'n' : (x % 5) == 1 ? 73
        : (x % 5) == 2 ? 81 : (x % 5) == 3 ? 5 : 'w';
    Logger2.strings[1] = new String(strings).intern();

    strings = "".toCharArray();
    for (int n = (strings.length) , x = 0; n > x; ++x)
      strings[x] ^= (x % 5) == 0 ? 'n' : (x % 5) == 1 ? 73
        : (x % 5) == 2 ? 81 : (x % 5) == 3 ? 5 : 'w';
    Logger2.strings[2] = new String(strings).intern();
  }
}
