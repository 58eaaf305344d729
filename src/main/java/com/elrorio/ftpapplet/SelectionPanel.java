package com.elrorio.ftpapplet;

import java.awt.FlowLayout;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * A choice among items, and a box that one item rules out ({@link CheckboxToggleListener}):
 * choosing that item clears and disables the box, choosing another enables it again. That
 * item's name is masked (empty), so no item rules the box out. Which choice the panel held is
 * not in the code, so the window does not show one.
 */
class SelectionPanel extends JPanel {

    private final JComboBox choice;
    private final JCheckBox checkBox;

    SelectionPanel(String[] items, String box) {
        super(new FlowLayout(FlowLayout.LEFT));
        choice = new JComboBox(items);
        checkBox = new JCheckBox(box);
        // The box starts enabled and unchecked. The listener acts only when the choice changes,
        // not on the first item shown.
        choice.addItemListener(new CheckboxToggleListener(this));
        add(choice);
        add(checkBox);
    }

    static JCheckBox getCheckBox(SelectionPanel panel) {
        return panel.checkBox;
    }
}
