package com.elrorio.ftpapplet;

import javax.swing.JButton;

/** The OK button of a {@link ButtonPanel}; dialogs tell it from the cancel button by its class. */
public class KeyActionField extends JButton {

    /**
     * Adds nothing to JButton; only its class sets it apart.
     */
    public KeyActionField(String text) {
        super(text);
    }
}
