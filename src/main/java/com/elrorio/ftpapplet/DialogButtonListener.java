package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Hands a {@link DirectoryChooser}'s OK and cancel buttons on to the chooser. */
class DialogButtonListener implements ActionListener {

    final DirectoryChooser owner;

    DialogButtonListener(DirectoryChooser owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        // The chooser gets the event itself and tells the buttons apart from it.
        owner.handleEvent(e);
    }
}
