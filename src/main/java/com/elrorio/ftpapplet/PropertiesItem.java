package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

/** The remote menu's properties item: shows the size of the selected remote entry. */
public class PropertiesItem extends ActionBase implements ActionCommand {

    public PropertiesItem(ActionListener listener, AppletSession session, String text) {
        // Always true: this item belongs to the remote pane only.
        super(listener, session, text, true);
    }

    public void execute() {
        session.showProperties();
    }
}
