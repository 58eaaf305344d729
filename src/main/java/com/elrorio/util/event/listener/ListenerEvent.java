package com.elrorio.util.event.listener;

import java.util.EventObject;

/** An event handed to a {@link Listener}. */
public class ListenerEvent extends EventObject {

    /**
     * EventObject throws IllegalArgumentException for a null source.
     */
    public ListenerEvent(Object source) {
        super(source);
    }
}
