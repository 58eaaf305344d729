package com.elrorio.util.event.listener;

/** Receives the events of whatever it is registered with. */
public interface Listener {

    /**
     * The event's origin is available through ListenerEvent.getSource.
     */
    void handleEvent(ListenerEvent event);
}
