package com.elrorio.inet.ssh.transport.messages;

/**
 * Handlers for the transport messages that implement {@link TransportDispatchable};
 * each returns true if it handled the message.
 */
public interface TransportMessageDispatcher {

    /**
     * A true result makes Transport.receiveMessage drop the message and read on.
     */
    boolean onSshMsgIgnore(SshMsgIgnore message);

    boolean onSshMsgUnknown(SshMsgUnknown message);
}
