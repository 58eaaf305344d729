/*
 * Checks PortPool over an inclusive port range. Allocation hands out the lowest free port, release
 * makes a port available again, and exhaustion throws PortExhaustedException. Ranges are rejected
 * when they reach outside 1 to 65535 or start after they end. Moving a range keeps ports inside it
 * that are in use and drops those outside it.
 */
package com.elrorio.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class PortPoolTest {

    @Test
    void allocatesAndReusesReleasedPorts() throws PortExhaustedException {
        // Both ends count, so this pool holds the 11 ports 5000 to 5010.
        PortPool pool = new PortPool(5000, 5010);
        assertEquals(5000, pool.allocate());
        assertEquals(5001, pool.allocate());
        assertEquals(5002, pool.allocate());
        pool.release(5001);
        // The released 5001 is reused before 5003, so allocation takes the lowest free port rather
        // than the next after the last one handed out.
        assertEquals(5001, pool.allocate());
        assertEquals(5003, pool.allocate());
    }

    @Test
    void throwsWhenEveryPortIsInUse() throws PortExhaustedException {
        // A pool of exactly two ports, 7000 and 7001.
        PortPool pool = new PortPool(7000, 7001);
        pool.allocate();
        pool.allocate();
        assertThrows(PortExhaustedException.class, pool::allocate);
        pool.release(7000);
        assertEquals(7000, pool.allocate());
    }

    @Test
    void rejectsRangesOutsideThePortsOrReversed() {
        // 0 and 65536 lie outside the port numbers; 20 to 10 is reversed.
        assertThrows(IllegalArgumentException.class, () -> new PortPool(0, 10));
        assertThrows(IllegalArgumentException.class, () -> new PortPool(10, 65536));
        assertThrows(IllegalArgumentException.class, () -> new PortPool(20, 10));
        PortPool pool = new PortPool(100, 200);
        assertThrows(IllegalArgumentException.class, () -> pool.setRange(300, 200));
        assertThrows(IllegalArgumentException.class, () -> pool.setRangeStart(201));
        assertThrows(IllegalArgumentException.class, () -> pool.setRangeEnd(99));
        // The refused setters left the range as it was.
        assertEquals(100, pool.getRangeStart());
        assertEquals(200, pool.getRangeEnd());
    }

    @Test
    void movingTheRangeKeepsPortsInUse() throws PortExhaustedException {
        PortPool pool = new PortPool(5000, 5010);
        pool.allocate();
        pool.allocate();
        // 5000 and 5001 are in use; 5001 stays inside the new range 5001 to 5003 and remains
        // taken, so 5002 and 5003 are all that is left.
        pool.setRange(5001, 5003);
        assertEquals(5002, pool.allocate());
        assertEquals(5003, pool.allocate());
        assertThrows(PortExhaustedException.class, pool::allocate);
        pool.setRangeEnd(5004);
        assertEquals(5004, pool.allocate());
        // 5000 fell outside the range when it moved and was forgotten, so once the start is 4999
        // both 4999 and 5000 come back as free.
        pool.setRangeStart(4999);
        assertEquals(4999, pool.allocate());
        assertEquals(5000, pool.allocate());
        assertThrows(PortExhaustedException.class, pool::allocate);
    }
}
