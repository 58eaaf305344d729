/*
 * Drives AbstractService through a Recording subclass that logs every hook call. The cases check
 * the order of open, close, reopen and shutdown, the refusal of calls made out of turn, and how
 * failures thrown by doOpen reach the caller.
 */
package com.elrorio.util.service;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class AbstractServiceTest {

    static class Recording extends AbstractService<String> {
        final List<String> calls = new ArrayList<>();
        /**
         * Tests set failure to make the next doOpen throw it.
         */
        Exception failure;

        @Override
        protected void doOpen() throws Exception {
            // value already holds the argument given to open when doOpen runs, so each log entry
            // names the open call it belongs to.
            calls.add("open " + value);
            if (failure != null) throw failure;
        }

        @Override
        protected void onClose() {
            calls.add("close");
        }

        @Override
        protected void onShutdown() {
            calls.add("shutdown");
        }
    }

    @Test
    void opensClosesReopensAndShutsDown() throws ServiceException {
        Recording s = new Recording();
        s.open("a");
        assertTrue(s.isOpen());
        s.close();
        assertFalse(s.isOpen());
        s.open("b");
        s.shutdown();
        assertFalse(s.isOpen());
        // Shutting down an open service runs onClose before onShutdown, and a closed service can
        // be opened again with a new value.
        assertEquals(List.of("open a", "close", "open b", "close", "shutdown"), s.calls);
    }

    @Test
    void refusesOutOfTurnCallsAndWrapsOpenFailures() throws ServiceException {
        Recording s = new Recording();
        s.close();                                   // not open: nothing to close
        s.open("a");
        // A second open while already open throws, and doOpen is not run again, since "open b"
        // never appears in the log.
        assertThrows(ServiceException.class, () -> s.open("b"));
        s.close();

        IOException io = new IOException("down");
        s.failure = io;
        // A checked exception from doOpen is wrapped in a ServiceException with that exception as
        // its cause. The service stays closed, and onClose is not called for the failed open.
        ServiceException e = assertThrows(ServiceException.class, () -> s.open("c"));
        assertSame(io, e.getCause());
        assertFalse(s.isOpen());
        ServiceException own = new ServiceException("own");
        s.failure = own;
        // A ServiceException thrown by doOpen is passed on as the same object, not wrapped.
        assertSame(own, assertThrows(ServiceException.class, () -> s.open("d")));

        s.shutdown();
        s.shutdown();                                // a second shutdown does nothing
        s.failure = null;
        // After shutdown, open is refused without running doOpen, and the repeated shutdown added
        // no second "shutdown" entry.
        assertThrows(ServiceException.class, () -> s.open("e"));
        assertEquals(List.of("open a", "close", "open c", "open d", "shutdown"), s.calls);
    }
}
