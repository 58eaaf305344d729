package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

/** The context menu's rename item: asks for the new name of the selected entry. */
public class RenameItem extends ActionBase implements ActionCommand {

    public RenameItem(ActionListener listener, AppletSession session, String text, boolean remote) {
        super(listener, session, text, remote);
    }

    public void execute() {
        // remote picks which pane's selected entry is renamed, as given to the constructor.
        session.rename(remote);
    }
}
