/*
 * A java.util.logging handler that formats each loggable record with its formatter and prints it
 * to a stream it does not own.
 */
package com.elrorio.util.logging;

import java.io.PrintStream;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

/** Writes log records to a print stream, which it does not close. */
public class PrintStreamHandler extends Handler {

    private final PrintStream stream;

    public PrintStreamHandler(PrintStream stream, Formatter formatter) {
        this.stream = stream;
        setFormatter(formatter);
    }

    public PrintStream getStream() {
        return stream;
    }

    public void publish(LogRecord record) {
        // A null stream turns publishing into a no-op; isLoggable applies the handler's level and
        // filter.
        if (stream == null || !isLoggable(record)) {
            return;
        }
        stream.print(getFormatter().format(record));
        stream.flush();
    }

    public void flush() {
        if (stream != null) {
            stream.flush();
        }
    }

    /**
     * Only flushes, leaving the caller's stream open.
     */
    public void close() {
        flush();
    }
}
