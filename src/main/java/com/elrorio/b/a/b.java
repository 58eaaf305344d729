package com.elrorio.b.a;

/**
 * A transfer engine's worker found its connection up, or connected it again
 * (com.elrorio.transfer.event.ConnectionCheckedEvent).
 */
public class b {

    private final int index;

    /** @param index the worker's number in its group, from 0 */
    public b(int index) {
        this.index = index;
    }

    @Override
    public String toString() {
        return "connection " + (index + 1) + " checked";
    }
}
