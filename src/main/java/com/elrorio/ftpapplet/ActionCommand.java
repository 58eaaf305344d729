package com.elrorio.ftpapplet;

/**
 * A menu item or button that does its own work when chosen: the listener that it
 * reports to (a {@link ContextMenu}, the applet's menu bar) calls {@link #execute()}.
 */
public interface ActionCommand {

    /**
     * Takes no arguments, so the item must carry whatever state it acts on.
     */
    void execute();
}
