package com.elrorio.ftpapplet;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;

import javax.swing.JPanel;

/**
 * The OK and cancel buttons of a dialog. Both report to the dialog's action and key
 * listeners; the dialog tells them apart by class ({@link KeyActionField}, {@link CancelButton}).
 */
public class ButtonPanel extends JPanel {

    private final KeyActionField okButton;
    private final CancelButton cancelButton;

    /**
     * Keys may be null; AWT ignores a null key listener, as BrowserPanel relies on.
     */
    public ButtonPanel(AppletSession session, ActionListener actions, KeyListener keys) {
        super(new FlowLayout(FlowLayout.CENTER));
        setBackground(session.getBackgroundColor());
        okButton = new KeyActionField("OK");
        cancelButton = new CancelButton("Cancel");
        okButton.addActionListener(actions);
        okButton.addKeyListener(keys);
        cancelButton.addActionListener(actions);
        cancelButton.addKeyListener(keys);
        add(okButton);
        add(cancelButton);
    }

    /**
     * @param size the width that the panel takes
     * @param active whether OK can be pressed from the start
     */
    public ButtonPanel(AppletSession session, ActionListener actions, KeyListener keys, Dimension size, boolean active) {
        this(session, actions, keys);
        // Only the width comes from size; the height stays what the layout wants.
        setPreferredSize(new Dimension(size.width, getPreferredSize().height));
        setActive(active);
    }

    public void setActive(boolean active) {
        // Cancel stays enabled, so the dialog can always be left.
        okButton.setEnabled(active);
    }
}
