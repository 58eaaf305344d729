package com.elrorio.inet.ssh.transport.messages;

/**
 * A transport message that a {@link TransportMessageDispatcher} can handle.
 */
public interface TransportDispatchable {

    /** Hands this message to its handler on the dispatcher; true if it was handled. */
    boolean accept(TransportMessageDispatcher dispatcher);
}
