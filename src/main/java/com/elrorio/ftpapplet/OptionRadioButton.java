/*
 * A radio button that starts out selected and takes its label from a key built in the static
 * block. It registers itself and its ButtonGroup with the AppletSession, takes its colours from
 * the session, and passes execute() to the session's applyOption.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

public class OptionRadioButton extends JRadioButton implements ActionCommand {

    private AppletSession settings;
    private static final String label;

	static {
		// Each character is XOR-ed with a key chosen by position modulo 5 (108, 120, 71, 124, 20),
		// then interned.
		char ac[] = "".toCharArray();
		int i = ac.length;
		for (int j = 0; i > j; j++) {
			int k1;
			switch (j % 5) {
				case 0:
					k1 = 108;
					break;
				case 1:
					k1 = 120;
					break;
				case 2:
					k1 = 71;
					break;
				case 3:
					k1 = 124;
					break;
				default:
					k1 = 20;
			}
			ac[j] = (char) (ac[j] ^ k1);
		}
		label = (new String(ac)).intern();
	}

	public OptionRadioButton(ItemListener itemlistener, AppletSession session, ButtonGroup buttongroup) {
        // The second argument true makes the button start selected.
        super(label, true);
        addItemListener(itemlistener);
        settings = session;
        // The session keeps this button and its group, so it must not be null.
        settings.registerOptionButton(this);
        settings.registerButtonGroup(buttongroup);
        setBackground(settings.getBackgroundColor());
        setForeground(settings.getForegroundColor());
    }

    @Override
	public void execute() {
        settings.applyOption();
    }
}
