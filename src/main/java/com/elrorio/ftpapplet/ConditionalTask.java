package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

/** The context menu's new-folder item: asks for a name and makes the folder. */
public class ConditionalTask extends ActionBase implements ActionCommand {

    public ConditionalTask(ActionListener listener, AppletSession session, String text, boolean remote) {
        super(listener, session, text, remote);
    }

    /**
     * Remote chooses which pane the folder is made in.
     */
    public void execute() {
        session.newFolder(remote);
    }
}
