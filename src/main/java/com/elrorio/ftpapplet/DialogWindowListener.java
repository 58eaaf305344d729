package com.elrorio.ftpapplet;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Closing a {@link DirectoryChooser}'s window: the chooser goes, nothing chosen. */
class DialogWindowListener extends WindowAdapter {

    final DirectoryChooser owner;

    DialogWindowListener(DirectoryChooser owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        // The chooser goes without handleEvent, so nothing is chosen.
        owner.dispose();
    }
}
