/*
 * Static helpers for building Swing forms: padded borders, Box-layout rows and stacks, button rows
 * whose buttons share one width, size locking, key bindings, dialog ownership and button groups.
 * The builders compose one another; for example, pairedColumns equalises the left widths, wraps
 * each pair with horizontalRow and stacks the rows with verticalStack. Argument checks go through
 * Preconditions, with messages taken from the strings table, which is filled once when the class
 * loads.
 */
package com.elrorio.ui.layout;

import com.elrorio.util.Preconditions;
import com.elrorio.ui.effects.BottomEtchedBorder;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.border.Border;

public final class SwingLayouts {

    /**
     * When true, groupButtons stops after adding the first button.
     */
    public static boolean toggle = false;
    private static final String[] strings = {
            decrypt(""),
            decrypt("")
    };

    // Strings are XOR-obfuscated with a repeating five-value key.
    private static String decrypt(String encoded) {
        // Each character is XORed with a value chosen by its index modulo 5, so calling this again
        // on the result gives back the input. The returned string is interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 31;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 114;
                    break;
                case 3:
                    key = 126;
                    break;
                default:
                    key = 110;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static Border emptyBorder() {
        return BorderFactory.createEmptyBorder(12, 12, 12, 12);
    }

    public static Border emptyBottomBorder() {
        return BorderFactory.createEmptyBorder(0, 12, 12, 12);
    }

    public static Border etchedPaddedBorder() {
        // The bottom etched line goes outside, with 12 px padding on every side inside it.
        return BorderFactory.createCompoundBorder(new BottomEtchedBorder(), SwingLayouts.emptyBorder());
    }

    public static JPanel buttonRow(JButton[] buttons, int align) {
        // Margins are set before widths are matched, so the shared width includes the 12 px side
        // margins.
        SwingLayouts.equalizeButtonMargins(buttons);
        SwingLayouts.matchPreferredWidths(buttons);
        // Leaves a 5 px horizontal gap between buttons and no vertical gap. align is a FlowLayout
        // constant such as LEFT, CENTER or RIGHT.
        JPanel bottom = new JPanel(new FlowLayout(align, 5, 0));

        for (int i = 0; i < buttons.length; i++) {
            bottom.add(buttons[i]);
        }

        return bottom;
    }

    public static JPanel createVerticalPanel() {
        JPanel panel = new JPanel();
        // Axis 1 is BoxLayout.Y_AXIS, so children stack top to bottom.
        panel.setLayout(new BoxLayout(panel, 1));
        return panel;
    }

    public static JPanel verticalStack(JComponent[] components) {
        return verticalStack(components, 12);
    }

    public static JPanel verticalStack(JComponent[] components, int strutSize) {
        JPanel panel = SwingLayouts.createVerticalPanel();

        for (int i = 0; i < components.length; i++) {
            panel.add(components[i]);
            // Struts go only between components, so n components give 2n-1 children and an empty
            // array gives an empty panel.
            if (i < components.length - 1) {
                panel.add(Box.createVerticalStrut(strutSize));
            }
        }

        return panel;
    }

    public static JPanel pairedColumns(JComponent[] leftColumnComponents, JComponent[] rightColumnComponents) {
        // Each row pairs the i-th left and right components, so both arrays must be the same
        // length.
        Preconditions.requireEqual(leftColumnComponents.length, rightColumnComponents.length, strings[1]);
        // With every left component the same width, the right components start at the same x in
        // every row.
        SwingLayouts.matchPreferredWidths(leftColumnComponents);
        JPanel[] pairs = new JPanel[leftColumnComponents.length];

        for (int i = 0; i < leftColumnComponents.length; i++) {
            pairs[i] = SwingLayouts.horizontalRow(new JComponent[] {
                    leftColumnComponents[i], rightColumnComponents[i] }, true);
        }

        return SwingLayouts.verticalStack(pairs);
    }

    public static JPanel addVerticalGlue(JPanel panel) {
        // Glue only stretches inside a BoxLayout, so other layouts are rejected.
        Preconditions.requireArgument(panel.getLayout() instanceof BoxLayout, strings[0]);
        panel.add(Box.createVerticalGlue());
        return panel;
    }

    public static JPanel createHorizontalPanel() {
        JPanel panel = new JPanel();
        // Axis 0 is BoxLayout.X_AXIS, laying children out left to right.
        panel.setLayout(new BoxLayout(panel, 0));
        return panel;
    }

    public static JPanel horizontalRow(JComponent[] components, boolean limitRightStretch) {
        return horizontalRow(components, 12, limitRightStretch);
    }

    public static JPanel horizontalRow(JComponent[] components, int strutSize,
                                       boolean limitRightStretch) {
        Preconditions.requireNonNull(components);
        // Sets every component's horizontal alignment to centred, changing the passed components
        // in place.
        SwingLayouts.setComponentsAlignmentX(components, 0.5F);
        JPanel panel = SwingLayouts.createHorizontalPanel();

        for (int i = 0; i < components.length; i++) {
            panel.add(components[i]);
            if (i < components.length - 1) {
                panel.add(Box.createHorizontalStrut(strutSize));
            }
        }

        if (limitRightStretch) {
            // FlowLayout(0) is left-aligned and gives the inner row its preferred size, so the row
            // does not stretch across a wider parent.
            JPanel limitingPanel = new JPanel(new FlowLayout(0));
            limitingPanel.add(panel);
            panel = limitingPanel;
        }

        return panel;
    }

    public static JPanel addHorizontalGlue(JPanel panel) {
        Preconditions.requireArgument(panel.getLayout() instanceof BoxLayout, strings[0]);
        panel.add(Box.createHorizontalGlue());
        return panel;
    }

    public static void setComponentsAlignmentX(JComponent[] components, float alignmentX) {
        for (int i = 0; i < components.length; i++) {
            components[i].setAlignmentX(alignmentX);
        }
    }

    public static void setComponentsAlignmentY(JComponent[] components, float alignmentY) {
        for (int i = 0; i < components.length; i++) {
            components[i].setAlignmentY(alignmentY);
        }
    }

    public static void equalizeButtonMargins(JButton[] buttons) {
        for (int i = 0; i < buttons.length; i++) {
            JButton button = buttons[i];
            Insets margins = button.getMargin();
            // Only the left and right margins change; top and bottom keep the button's current
            // values.
            margins.left = margins.right = 12;
            button.setMargin(margins);
        }
    }

    public static void matchPreferredWidths(JComponent... components) {
        Preconditions.requireNonNull(components);
        int maxWidth = 0;

        for (int i = 0; i < components.length; i++) {
            // This first pass finds the widest preferred width. With widths 80, 100 and 90, every
            // component becomes 100 wide and keeps its own preferred height. An empty array
            // changes nothing.
            maxWidth = Math.max(maxWidth, components[i].getPreferredSize().width);
        }

        for (int i = 0; i < components.length; i++) {
            components[i].setPreferredSize(new Dimension(maxWidth, components[i].getPreferredSize().height));
            // Minimum and maximum are pinned to the same size, so layouts that honour them, such
            // as BoxLayout, cannot resize the component.
            components[i].setMinimumSize(new Dimension(maxWidth, components[i].getPreferredSize().height));
            components[i].setMaximumSize(new Dimension(maxWidth, components[i].getPreferredSize().height));
        }
    }

    public static void lockSize(JComponent component, boolean lockWidth, boolean lockHeight) {
        Preconditions.requireNonNull(component);
        // Both flags set: min and max become the preferred size. Width only: min and max widths
        // become the preferred width, and heights stay free. Height only: the mirror case.
        // Neither: max and min are set back to their current values.
        if (lockWidth && lockHeight) {
            Dimension size = component.getPreferredSize();
            component.setMaximumSize(size);
            component.setMinimumSize(size);
        } else if (lockWidth) {
            Dimension size = new Dimension(
                    component.getPreferredSize().width,
                    component.getMaximumSize().height
            );
            component.setMaximumSize(size);
            component.setMinimumSize(new Dimension(size.width, component.getMinimumSize().height));
        } else {
            Dimension size;
            if (lockHeight) {
                size = new Dimension(
                        component.getMaximumSize().width,
                        component.getPreferredSize().height
                );
            } else {
                size = component.getMaximumSize();
            }
            component.setMaximumSize(size);
            component.setMinimumSize(lockHeight ? new Dimension(component.getMinimumSize().width, size.height) : component.getMinimumSize());
        }
    }

    public static void fixSize(JComponent component) {
        lockSize(component, true, true);
    }

    public static void fixSizes(JComponent[] components) {
        for (int i = 0; i < components.length; i++) {
            SwingLayouts.fixSize(components[i]);
        }
    }

    public static void lockSizes(JComponent[] components, boolean lockWidth, boolean lockHeight) {
        Preconditions.requireNonNull(components);

        for (int i = 0; i < components.length; i++)
            SwingLayouts.lockSize(components[i], lockWidth, lockHeight);
    }

    public static JPanel createFlowPanel(JComponent[] components) {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));

        for (int i = 0; i < components.length; i++) {
            panel.add(components[i]);
        }

        return panel;
    }

    /**
     * modifier is an InputEvent modifier mask, and 0 means no modifier.
     */
    public static void bindKey(JComponent component, int vk, int modifier, String action, Action listener) {
        SwingLayouts.bindKey(component, KeyStroke.getKeyStroke(vk, modifier), action, listener);
    }

    public static void bindKey(JComponent component, int vk, String action, Action listener) {
        SwingLayouts.bindKey(component, vk, 0, action, listener);
    }

    public static void bindUnmodifiedKey(JComponent component, int vk, String action, Action listener) {
        SwingLayouts.bindKey(component, vk, 0, action, listener);
    }

    public static void bindKey(JComponent component, KeyStroke keyStroke, String action, Action listener) {
        // Condition 2 is WHEN_IN_FOCUSED_WINDOW, so the key fires while the component's window has
        // focus, not only when the component itself does. Binding another Action under an existing
        // name replaces the old one.
        InputMap inputMap = component.getInputMap(2);
        ActionMap actionMap = component.getActionMap();
        inputMap.put(keyStroke, action);
        actionMap.put(action, listener);
    }

    public static JDialog getOwnerDialog(Component component) {
        // Walks up the parent chain to the first Frame or Dialog and returns a new JDialog owned
        // by it. With no such ancestor, the dialog has no owner.
        if (component == null) {
            return new JDialog();
        } else if (component instanceof Frame) {
            return new JDialog((Frame)component);
        } else if (component instanceof Dialog) {
            return new JDialog((Dialog)component);
        } else {
            return getOwnerDialog(component.getParent());
        }
    }

    public static void groupButtons(AbstractButton... buttons) {
        // A ButtonGroup keeps at most one of its buttons selected, so selecting one deselects the
        // others.
        ButtonGroup group = new ButtonGroup();
        AbstractButton[] buttons2 = buttons;
        int length = buttons.length;
        int index = 0;

        while (index < length) {
            AbstractButton button = buttons2[index];
            group.add(button);
            ++index;
            if (toggle) {
                break;
            }
        }

    }

    private SwingLayouts() {
    }
}
