/*
 * Maps an Enter key press in one of a form's fields, or on its connect button, to that form's
 * matching action.
 */
package com.elrorio.ftpapplet.input;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class EnterKeyHandler extends KeyAdapter {

    /**
     * Form that supplies the components to match against and the actions to run; set once by the
     * constructor.
     */
    final NavigableForm owner;

    EnterKeyHandler(NavigableForm owner) {
        this.owner = owner;
    }

    // On Enter, runs the action that belongs to the component the key was pressed in.
    @Override
    public void keyPressed(KeyEvent e) {
        int k = e.getKeyCode();
        // Other keys are ignored, so ordinary typing in the fields passes through.
        if (k != KeyEvent.VK_ENTER)
            return;

        // Each press compares the source against the owner's current getters in order; the first
        // match runs one action and returns.
        if (e.getSource().equals(owner.getHostField())) {
            owner.connectToHost();
            return;
        }
        if (e.getSource().equals(owner.getPortField())) {
            owner.connectToPort();
            return;
        }
        if (e.getSource().equals(owner.getUserField())) {
            owner.loginUser();
            return;
        }
        if (e.getSource().equals(owner.getPasswordField())) {
            owner.submitPassword();
            return;
        }
        if (e.getSource().equals(owner.getRemotePathField())) {
            owner.browseRemotePath();
            return;
        }
        if (e.getSource().equals(owner.getLocalPathField())) {
            owner.browseLocalPath();
            return;
        }
        // A source that matches none of these checks does nothing.
        if (e.getSource().equals(owner.getConnectButton())) {
            owner.connect();
        }
    }

}
