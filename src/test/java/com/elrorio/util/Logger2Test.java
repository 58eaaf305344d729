/*
 * Checks a Logger2 that writes into an in-memory Sink by comparing the captured text with the
 * expected text. The cases cover level filtering, stack traces printed for throwables, closing a
 * stream that two loggers share, and the default prefix.
 */
package com.elrorio.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class Logger2Test {

    private static final String NL = System.lineSeparator();

    /**
     * Sink only records that close() was called. The buffer stays readable through toString, so a
     * test can tell whether the logger closed the underlying stream.
     */
    static class Sink extends ByteArrayOutputStream {
        boolean closed;

        @Override
        public void close() {
            closed = true;
        }
    }

    /**
     * Date and level prefixes are turned off, so each record is just the message plus the line
     * separator, which keeps the expected strings exact.
     */
    private static Logger2 plain(Level2 level, PrintStream ps) {
        Logger2 log = new Logger2(level, ps);
        log.setShowDate(false);
        log.setShowLevel(false);
        return log;
    }

    @Test
    void logsMessagesAtOrAboveItsLevel() {
        Sink sink = new Sink();
        Logger2 log = plain(Level2.TWO, new PrintStream(sink, true));
        log.info("a");
        log.warn("b");
        log.severe("c");
        log.log(Level2.FOUR, "d");                   // FOUR is never written
        log.setLevel(Level2.ONE);
        log.info("e");
        // At level TWO, info is dropped while warn and severe pass. After lowering the level to
        // ONE, info gets through, so only b, c and e appear, each on its own line.
        assertEquals("b" + NL + "c" + NL + "e" + NL, sink.toString());
        assertThrows(NullPointerException.class, () -> log.log(null, "x"));
        assertThrows(NullPointerException.class, () -> log.setLevel(null));
    }

    @Test
    void throwablesCarryTheirStackTrace() {
        Sink sink = new Sink();
        Logger2 log = plain(Level2.ONE, new PrintStream(sink, true));
        log.error(new IOException("broken"));
        log.logThrowable(null, new IllegalStateException());
        String out = sink.toString();
        // error writes the exception's message, a space, the exception's string form, and then
        // stack frames that begin with a tab and "at". With a null message, the line in 54 starts
        // with just the space.
        assertTrue(out.startsWith("broken java.io.IOException: broken" + NL + "\tat "), out);
        assertTrue(out.contains(NL + " java.lang.IllegalStateException" + NL), out);
    }

    @Test
    void sharedStreamClosesWithItsLastLogger() {
        Sink sink = new Sink();
        PrintStream ps = new PrintStream(sink, true);
        Logger2 first = plain(Level2.ONE, ps);
        Logger2 second = plain(Level2.ONE, ps);
        // The stream is shared, so closing the first logger leaves the Sink open and the second
        // logger usable. Only the last close reaches the Sink.
        first.close();
        assertFalse(sink.closed);
        assertFalse(second.isClosed());
        second.info("still");
        second.close();
        assertTrue(sink.closed);
        assertTrue(second.isClosed());
        // Logging after close writes nothing and does not throw, as the final buffer check shows.
        second.info("gone");
        assertEquals("still" + NL, sink.toString());
    }

    @Test
    void maskedDateAndLevelNamesLeaveBlanks() {
        // the date pattern and the level names are masked (empty)
        Sink sink = new Sink();
        new Logger2(Level2.ONE, new PrintStream(sink, true)).info("x");
        assertEquals("  x" + NL, sink.toString());
    }
}
