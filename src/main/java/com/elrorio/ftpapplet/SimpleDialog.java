/*
 * A modal confirmation dialog showing one message above an OK/Cancel button panel, laid out with
 * HIGLayout. OK or Enter runs the session's remote or local confirm, chosen by cancelOnClose.
 * Cancel only closes it. The two constructors differ in the message source and the dialog
 * background colour. Both register with the session and position the dialog relative to the
 * session's dialog owner rather than the parent frame.
 */
package com.elrorio.ftpapplet;

import cz.autel.dmi.HIGConstraints;
import cz.autel.dmi.HIGLayout;

import java.awt.AWTEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SimpleDialog extends JDialog implements ActionListener, KeyListener {
    /**
     * When true, OK leads to confirmRemote; when false, to confirmLocal.
     */
    private boolean cancelOnClose;
    private AppletSession app;
    private JLabel messageLabel;
    private JPanel contentPanel;
    private JPanel inputPanel;
    ImageIcon icon;

    /**
     * The session message key for the first constructor's label text, set once when the class
     * loads.
     */
    private static final String strings = decode("");

    public SimpleDialog(AppletSession app, boolean cancelOnClose, JFrame parent, String title) {
        super(parent, title, true);
        this.app = app;
        this.cancelOnClose = cancelOnClose;
        app.registerDialog(this);
        setBackground(app.getBackgroundColor());
        messageLabel = new JLabel(app.getMessage(strings));
        messageLabel.setForeground(app.getForegroundColor());
        // Column 2 sits between two 11-pixel columns, giving the message and buttons side margins.
        int[] colSpec = new int[]{11, 0, 11};
        int[] rowSpec = new int[]{};
        HIGLayout layout = new HIGLayout(colSpec, rowSpec);
        HIGConstraints constraints = new HIGConstraints();
        contentPanel = new JPanel();
        contentPanel.setLayout(layout);
        inputPanel = new ButtonPanel(app, this, this);

        // rc takes row then column, so the message goes to row 2 and the buttons to row 4, both in
        // the middle column.
        contentPanel.add(messageLabel, constraints.rc(2, 2));
        contentPanel.add(inputPanel, constraints.rc(4, 2, ""));
        contentPanel.setBackground(app.getBackgroundColor());
        getContentPane().add(contentPanel);
        pack();

        setLocationRelativeTo(app.getDialogOwner());
    }

    public SimpleDialog(AppletSession app, boolean cancelOnClose, JFrame parent, String title, String message) {
        super(parent, title, true);
        this.app = app;
        this.cancelOnClose = cancelOnClose;
        app.registerDialog(this);
        // Unlike the first constructor, the dialog background comes from getDialogBackground; the
        // content panel still uses getBackgroundColor, as in both constructors.
        setBackground(app.getDialogBackground());
        messageLabel = new JLabel(message);
        messageLabel.setForeground(app.getForegroundColor());
        int[] colSpec = new int[]{11, 0, 11};
        int[] rowSpec = new int[]{};
        HIGLayout layout = new HIGLayout(colSpec, rowSpec);
        HIGConstraints constraints = new HIGConstraints();
        contentPanel = new JPanel();
        contentPanel.setLayout(layout);
        inputPanel = new ButtonPanel(app, this, this);
        contentPanel.setBackground(app.getBackgroundColor());
        contentPanel.add(messageLabel, constraints.rc(2, 2));
        contentPanel.add(inputPanel, constraints.rc(4, 2, ""));
        getContentPane().add(contentPanel);
        pack();

        setLocationRelativeTo(app.getDialogOwner());
    }

    public void actionPerformed(ActionEvent e) {
        handleAction(e);
    }

    public void keyReleased(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            handleAction(e);
        }
    }

    /**
     * The dialog is disposed before the confirm call, so it is closed whatever the session then
     * does. A source that is neither the OK field nor the Cancel button leaves it open.
     */
    private void handleAction(AWTEvent e) {
        Object src = e.getSource();

        if (src instanceof KeyActionField) {
            if (cancelOnClose) {
                dispose();
                app.confirmRemote();
                return;
            }
            dispose();
            app.confirmLocal();
            return;
        }
        if (src instanceof CancelButton) {
            dispose();
        }

    }

    public void keyPressed(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }

    // XOR-decodes an obfuscated literal with a rotating five-value key
    private static String decode(String encoded) {
        // Each character is XORed with one of five keys picked by its index mod 5, and the result
        // is interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 104;
                    break;
                case 1:
                    key = 119;
                    break;
                case 2:
                    key = 80;
                    break;
                case 3:
                    key = 30;
                    break;
                default:
                    key = 63;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
