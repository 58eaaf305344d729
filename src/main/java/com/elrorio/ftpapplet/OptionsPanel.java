package com.elrorio.ftpapplet;

import java.awt.FlowLayout;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * An option that a box turns on ({@link CheckBoxListener}), with a choice among radio buttons
 * that can be made while it is on ({@link SelectionListener2}). The first choice is the
 * session's option button ({@link OptionRadioButton}), chosen from the start, whose label is
 * masked (empty). Which option the panel held is not in the code, so the window does not show
 * one.
 */
class OptionsPanel extends JPanel {

    private final JCheckBox optionBox;
    private final ButtonGroup group = new ButtonGroup();
    private final JRadioButton[] choices;
    private boolean optionSelected;

    /** @param others the texts of the choices after the session's option button */
    OptionsPanel(AppletSession session, String option, String... others) {
        super(new FlowLayout(FlowLayout.LEFT));
        optionBox = new JCheckBox(option);
        optionBox.addActionListener(new CheckBoxListener(this));
        add(optionBox);
        SelectionListener2 selection = new SelectionListener2(this);
        // One slot more than the texts given: slot 0 holds the session's option button and the
        // other texts follow in the order given.
        choices = new JRadioButton[others.length + 1];
        choices[0] = new OptionRadioButton(selection, session, group);
        // Only the option button also reports its actions to the applet. The other choices report
        // to the selection listener as item events.
        choices[0].addActionListener(session.getApplet());
        for (int i = 1; i < choices.length; i++) {
            choices[i] = new JRadioButton(others[i - 1]);
            choices[i].addItemListener(selection);
        }
        for (JRadioButton choice : choices) {
            group.add(choice);
            add(choice);
        }
        // optionSelected is still false here, so every choice starts disabled until the box is
        // turned on.
        updateState(this);
    }

    /**
     * Stores the box's state and then enables or disables every choice to match it.
     */
    static void setOptionSelected(OptionsPanel panel, boolean selected) {
        panel.optionSelected = selected;
        updateState(panel);
    }

    /** The choices can be made while the option is on. */
    static void updateState(OptionsPanel panel) {
        for (JRadioButton choice : panel.choices) {
            choice.setEnabled(panel.optionSelected);
        }
    }
}
