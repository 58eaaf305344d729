package com.elrorio.ftpapplet;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTree;

/** A double click on a folder of a {@link DirectoryChooser}'s tree: handed on to the chooser. */
class DialogMouseListener extends MouseAdapter {

    final DirectoryChooser owner;

    DialogMouseListener(DirectoryChooser owner) {
        this.owner = owner;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // A double click away from any row is ignored; the listener is on a JTree only.
        if (e.getClickCount() == 2 && ((JTree) e.getSource()).getPathForLocation(e.getX(), e.getY()) != null) {
            owner.handleEvent(e);
        }
    }
}
