package com.elrorio.inet.ftp;

/**
 * An event carrying a state message.
 *
 */
public class StateEvent extends BaseEntry {
    private String message;

    /**
     * Constructs a state event using the specified message.
     *
     * @param source the event source instance
     * @param message the assigned state message
     */
    public StateEvent(Object source, String message) {
        super(source);
        this.message = message;
    }

    /**
     * Returns the current state message.
     *
     * @return the state message
     */
    public String getMessage() {
        return this.message;
    }

    public void dispatch(EntryVisitor visitor) {
        if (!debugMode && visitor == null) {
            return;
        }
        visitor.visitNotice(this);
    }
}
