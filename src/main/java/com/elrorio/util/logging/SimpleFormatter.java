package com.elrorio.util.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/** One line a record: level, logger and message, then the stack trace of a thrown exception. */
public class SimpleFormatter extends Formatter {

    public String format(LogRecord record) {
        StringBuilder line = new StringBuilder();
        // formatMessage fills {0}-style parameters. A null logger name prints as "null".
        line.append(record.getLevel()).append(' ').append(record.getLoggerName()).append(": ")
                .append(formatMessage(record)).append(System.lineSeparator());
        if (record.getThrown() != null) {
            StringWriter trace = new StringWriter();
            // The printed stack trace ends in its own line separators, so none is added after it.
            record.getThrown().printStackTrace(new PrintWriter(trace));
            line.append(trace);
        }
        return line.toString();
    }
}
