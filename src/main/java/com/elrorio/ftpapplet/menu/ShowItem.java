package com.elrorio.ftpapplet.menu;

import com.elrorio.ftpapplet.ActionBase;
import com.elrorio.ftpapplet.ActionCommand;
import com.elrorio.ftpapplet.AppletSession;

import java.awt.event.ActionListener;

/** The local menu's show item: works out and shows the size of the selected local entry. */
public class ShowItem extends ActionBase implements ActionCommand {

    public ShowItem(ActionListener listener, AppletSession session, String text) {
        super(listener, session, text, false);
    }

    /**
     * Runs when the item is chosen; the session does both the sizing and the showing.
     */
    public void execute() {
        session.showSize();
    }
}
