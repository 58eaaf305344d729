package com.elrorio.util.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Logger helpers. */
public final class LoggerUtil {

    private LoggerUtil() {
    }

    /**
     * Sets the level of the logger; its handlers keep their own, so that a logger whose name is
     * masked (the root logger) doesn't open every other logger's fine records to them.
     */
    public static void setLevel(Logger logger, Level level) {
        // Records below the level are dropped at this logger. Records from child loggers still
        // reach its handlers unfiltered by it.
        logger.setLevel(level);
    }
}
