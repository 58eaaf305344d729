/*
 * Keeps a BrowserPanel's text and value fields enabled only while the clicked checkbox is
 * selected. Checking it refills them with CompressionDefaults' stored extensions and minimum size,
 * and unchecking only disables them, leaving their contents as they are.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

import com.elrorio.filetransfer.CompressionDefaults;

class ToggleEnabledListener implements ActionListener {

	final BrowserPanel panel;

	ToggleEnabledListener(
		BrowserPanel panel)
	{
		this.panel = panel;
	}

	public void actionPerformed(
		ActionEvent e)
	{
		JCheckBox cb = (JCheckBox) e.getSource();
		BrowserPanel.getTextField(this.panel).setEnabled(cb.isSelected());
		BrowserPanel.getValueField(this.panel).setEnabled(cb.isSelected());
		if (!ControlFlags.alternate) {
			if (!cb.isSelected()) {
				return;
			}
			BrowserPanel.getTextField(this.panel).setText(StringListUtil
					.splitValues(CompressionDefaults.STORED_EXTENSIONS));
		}
		BrowserPanel.getValueField(this.panel).setValue(CompressionDefaults.MIN_SIZE.longValue());
	}

}
