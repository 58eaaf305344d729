/*
 * Keeps an options panel's selection flag in step with a check box by passing its new state to the
 * panel on every click.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

class CheckBoxListener implements ActionListener {

    final OptionsPanel optionsPanel;

    CheckBoxListener(OptionsPanel optionspanel) {
        this.optionsPanel = optionspanel;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        // The cast requires the event source to be a JCheckBox; isSelected is read after the
        // toggle, so the panel gets the new state.
        OptionsPanel.setOptionSelected(optionsPanel, ((JCheckBox) actionEvent.getSource()).isSelected());
    }
}
