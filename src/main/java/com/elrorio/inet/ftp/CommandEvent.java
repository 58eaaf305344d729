package com.elrorio.inet.ftp;

/**
 * Fired when a command is sent to the server.
 */
public class CommandEvent extends BaseEntry {
    private String command;

    public CommandEvent(Object source, String command) {
        super(source);
        this.command = command;
    }

    public String getCommand() {
        return command;
    }

    @Override
    public void dispatch(EntryVisitor visitor) {
        // A null visitor makes dispatch do nothing instead of throwing.
        if (visitor == null) return;
        visitor.onCommand(this);
    }
}
