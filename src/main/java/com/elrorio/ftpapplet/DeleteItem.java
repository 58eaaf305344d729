package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

/** The context menu's delete item: asks, then deletes the selected entries. */
public class DeleteItem extends ActionBase implements ActionCommand {

    public DeleteItem(ActionListener listener, AppletSession session, String text, boolean remote) {
        super(listener, session, text, remote);
    }

    public void execute() {
        // Remote chooses which pane's selection is deleted.
        session.deleteSelected(remote);
    }
}
