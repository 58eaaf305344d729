/*
 * Ties the password field to a toggle: selecting the toggle clears the field and disables it, and
 * deselecting the toggle re-enables the field without restoring any text.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PasswordToggleListener implements ActionListener {
    final BrowserPanel owner;

    PasswordToggleListener(BrowserPanel owner) {
        super();
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent ae) {
        if ((AppletSession.controlFlag) || (BrowserPanel.getPasswordToggle(owner).isSelected())) {
            BrowserPanel.getPasswordField(owner).setText(""); //$NON-NLS-1$
        }

        BrowserPanel.getPasswordField(owner).setEnabled(((AppletSession.controlFlag) || ((BrowserPanel.getPasswordToggle(owner).isSelected()) == false)));
    }
}
