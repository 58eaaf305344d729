package com.elrorio.ftpapplet;

import javax.swing.JButton;

/** The cancel button of a {@link ButtonPanel}; dialogs tell it from the OK button by its class. */
public class CancelButton extends JButton {

    /**
     * Adds no behaviour; the class alone marks it as cancel.
     */
    public CancelButton(String text) {
        super(text);
    }
}
