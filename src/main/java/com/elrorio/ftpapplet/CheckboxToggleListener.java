/*
 * Listens for item changes and clears and disables the owner panel's check box while the chosen
 * item equals a fixed target string, re-enabling the box when that item is deselected.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class CheckboxToggleListener implements ItemListener {

    CheckboxToggleListener(SelectionPanel p) {
        owner = p;
    }

    public void itemStateChanged(ItemEvent e) {
        boolean matched = ((String) e.getItem()).equals(targetItem);
        if (FtpApplet.bypassChecks || matched) {

            // With FtpApplet.bypassChecks set, the branch follows the string match rather than the
            // state change, and the box is left unchecked but enabled.
            if (FtpApplet.bypassChecks ? matched : e.getStateChange() == ItemEvent.SELECTED) {
                SelectionPanel.getCheckBox(owner).setSelected(false);
                SelectionPanel.getCheckBox(owner).setEnabled(false);
                if (FtpApplet.bypassChecks) {
                    SelectionPanel.getCheckBox(owner).setEnabled(true);
                }
            } else {
                SelectionPanel.getCheckBox(owner).setEnabled(true);
            }
        }
    }
    final SelectionPanel owner;
    private static final String targetItem = "".intern();
}
