package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

/**
 * A menu item that works on the session: it reports its choice to the given listener,
 * which calls {@link ActionCommand#execute()} on it.
 */
public class ActionBase extends JMenuItem {

    protected AppletSession session;

    /** true for an item of the remote pane's menu, false for the local pane's */
    protected boolean remote;

    /**
     * With this constructor remote stays false, so the item acts on the local pane.
     */
    public ActionBase(ActionListener listener, AppletSession session, String text) {
        super(text);
        this.session = session;
        addActionListener(listener);
    }

    /**
     * For items that may sit in either pane's menu.
     */
    public ActionBase(ActionListener listener, AppletSession session, String text, boolean remote) {
        this(listener, session, text);
        this.remote = remote;
    }
}
