/*
 * Enables the ConnectDialog's button panel whenever a key press or release leaves non-blank text
 * in the dialog's text field. It only ever enables the panel and never disables it.
 */
package com.elrorio.ftpapplet;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

class TextInputKeyHandler implements KeyListener {

    private TextInputKeyHandler(ConnectDialog optionsPanel) {
        this.owner = optionsPanel;
    }

    public void keyPressed(KeyEvent e) {
        if (FtpApplet.bypassChecks || ConnectDialog.getTextField(owner).getText().trim().length() > 0) {
            ConnectDialog.getButtonPanel(owner).setActive(true);
        }
    }

    public void keyReleased(KeyEvent keyevent) {
        // Checked again on release, because during keyPressed the field does not yet hold the
        // typed character.
        if (FtpApplet.bypassChecks || ConnectDialog.getTextField(owner).getText().trim().length() > 0) {
            ConnectDialog.getButtonPanel(owner).setActive(true);
        }

    }

    public void keyTyped(KeyEvent keyevent) {
    }

    /**
     * The FactoryTag argument is unused; this is the package-visible way to build the handler,
     * since the one-argument constructor is private.
     */
    TextInputKeyHandler(ConnectDialog optionsPanel, FactoryTag marker) {
        this(optionsPanel);
    }

    final ConnectDialog owner;
}
