package com.elrorio.ftpapplet;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

class TextInputKeyHandler implements KeyListener {

    private TextInputKeyHandler(OptionsPanel optionsPanel) {
        this.owner = optionsPanel;
    }

    public void keyPressed(KeyEvent e) {
        if (FtpApplet.bypassChecks || OptionsPanel.getTextField(owner).getText().trim().length() > 0) {
            OptionsPanel.getConfirmButton(owner).setActive(true);
        }
    }

    public void keyReleased(KeyEvent keyevent) {
        if (FtpApplet.bypassChecks || OptionsPanel.getTextField(owner).getText().trim().length() > 0) {
            OptionsPanel.getConfirmButton(owner).setActive(true);
        }

    }

    public void keyTyped(KeyEvent keyevent) {
    }

    TextInputKeyHandler(OptionsPanel optionsPanel, OptionsPanelAccess marker) {
        this(optionsPanel);
    }

    final OptionsPanel owner;
}
