package com.elrorio.ftpapplet;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/** Enter on a {@link DirectoryChooser}'s tree or buttons: handed on to the chooser. */
class DialogKeyListener extends KeyAdapter {

    final DirectoryChooser owner;

    DialogKeyListener(DirectoryChooser owner) {
        this.owner = owner;
    }

    @Override
    public void keyReleased(KeyEvent e) {
        // Only Enter, on release; every other key is ignored.
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            owner.handleEvent(e);
        }
    }
}
