/*
 * A menu or toolbar action whose execution hands control to the owning session's executeCommand;
 * the listener and caption go to ActionBase.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

public class ActionItem extends ActionBase implements ActionCommand {
    public ActionItem(ActionListener ref, AppletSession owner, String caption) {
        super(ref, owner, caption);
        this.app = owner;
    }

    /**
     * Ignores the caption and the listener and always runs the session's single executeCommand, so
     * every ActionItem built for the same session triggers the same behaviour.
     */
    public void execute() {
        app.executeCommand();
    }
}
