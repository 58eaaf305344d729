/*
 * Shows a modal dialog with a message label above a ThemedButton, laid out with HIGLayout and
 * coloured by the applet's theme getters. The dialog is passed to the button's constructor as two
 * arguments. A click and an Enter release both go through closeOnButton, which disposes the dialog
 * only when the event source is a ThemedButton.
 */
package com.elrorio.ftpapplet;

import cz.autel.dmi.HIGConstraints;
import cz.autel.dmi.HIGLayout;

import java.awt.AWTEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class MessageDialog extends JDialog implements ActionListener, KeyListener {
    private FtpApplet theme;
    private ThemedButton okButton;
    private JLabel messageLabel;

    public MessageDialog(FtpApplet theme, JFrame parent,
            String title, String message) {
        super(parent, title, true);
        this.theme = theme;

        // 0 lets the middle column take its preferred width
        int[] cols = {11, 0, 11};
        int[] rows = {};
        setBackground(theme.getDialogBackground());
        HIGLayout layout = new HIGLayout(cols, rows);
        HIGConstraints hc = new HIGConstraints();
        getContentPane().setLayout(layout);

        // The button caption comes from the applet's string lookup under a fixed key.
        okButton = new ThemedButton(this, this, theme, theme.getString(buttonKey));
        okButton.setBackground(theme.getButtonBackground());
        okButton.setForeground(theme.getButtonForeground());

        messageLabel = new JLabel(message);
        messageLabel.setForeground(theme.getLabelForeground());

        // The message sits in row 2 and the button in row 4, both in the middle column 2, between
        // the two outer columns.
        this.getContentPane().add(messageLabel, hc.rc(2, 2));
        this.getContentPane().add(okButton, hc.rc(4, 2, ""));

        // pack sizes the dialog to its contents, so it must follow both add calls.
        this.pack();
    }

    public void actionPerformed(ActionEvent e) {
        closeOnButton(e);
    }

    /**
     * The source check means Enter closes the dialog only when the key event came from a
     * ThemedButton.
     */
    private void closeOnButton(AWTEvent e) {
        if ((e.getSource() instanceof ThemedButton)) {
            dispose();
        }
    }

    public void keyPressed(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
        // Acts on release rather than press, so the dialog closes only once the key goes up.
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            closeOnButton(e);
        }
    }

    public void keyTyped(KeyEvent e) {
    }

    private static final String buttonKey = "".intern();
}
