package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

/** The context menu's refresh item: lists the pane's folder again. */
public class RefreshTask extends ActionBase implements ActionCommand {

    public RefreshTask(ActionListener listener, AppletSession session, String text, boolean remote) {
        super(listener, session, text, remote);
    }

    public void execute() {
        // remote picks the pane: true lists the remote folder again, false the local one.
        session.refresh(remote);
    }
}
