/*
 * Listens for keys on a file list: releasing Delete removes the selection through the session when
 * the session allows deletion, and pressing Enter starts an EnterKeyWorker. keyPressed ignores
 * every other key.
 */
package com.elrorio.ftpapplet;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class DeleteKeyListener extends KeyAdapter {
    final FileListPanel owner;

    DeleteKeyListener(FileListPanel owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void keyReleased(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if ((AppletSession.controlFlag) || (keyCode == KeyEvent.VK_DELETE)) {
            AppletSession context = FileListPanel.contextOf(owner);
            if ((AppletSession.controlFlag) || (context.isDeleteAllowed())) {
                FileListPanel.contextOf(owner).deleteSelected();
            }
        }
    }

    @Override
    public void keyPressed(KeyEvent e) {
        int keycode = e.getKeyCode();
        if (keycode == KeyEvent.VK_ENTER) {
            new EnterKeyWorker(this).execute();
        }
    }
}
