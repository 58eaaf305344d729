/*
 * Asks for a password in a dialog whose OK and Cancel buttons report to it both as action and as
 * key listener. Clicking OK, pressing Enter on a button or Enter in the password field all lead to
 * handleAction, which tells the source apart by class. OK or the field confirms with the typed
 * password and closes the dialog, while Cancel only closes it.
 */
package com.elrorio.ftpapplet;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Asks for the password of the site being connected to, where the settings hold none
 * ({@link com.elrorio.ftpapplet.input.ConnectionSettings#isPromptLogin()}).
 */
public class CredentialsDialog extends JDialog implements ActionListener, KeyListener {

    private final SecureTextField passwordField;
    /**
     * Starts unconfirmed with no password, so closing by Cancel or the window leaves the caller a
     * result that is not confirmed.
     */
    private Credentials credentials = new Credentials(false, null);

    public CredentialsDialog(AppletSession session, boolean modal) {
        super(session.getOwnerFrame(), "Password", modal);
        session.registerDialog(this);
        passwordField = new SecureTextField();
        passwordField.setColumns(20);
        passwordField.addActionListener(this);
        JPanel panel = new JPanel(new BorderLayout(6, 6));
        panel.setBackground(session.getBackgroundColor());
        panel.add(new JLabel("Password:"), BorderLayout.WEST);
        panel.add(passwordField, BorderLayout.CENTER);
        panel.add(new ButtonPanel(session, this, this), BorderLayout.SOUTH);
        getContentPane().add(panel);
        pack();
        setLocationRelativeTo(session.getDialogOwner());
    }

    public Credentials getCredentials() {
        return credentials;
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
     * Any other source, such as Enter on a label, is ignored and the dialog stays open.
     */
    private void handleAction(AWTEvent e) {
        Object source = e.getSource();
        if (source instanceof KeyActionField || source == passwordField) {
            credentials = new Credentials(true, new String(passwordField.getPassword()));
            dispose();
        } else if (source instanceof CancelButton) {
            dispose();
        }
    }

    public void keyPressed(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }
}
