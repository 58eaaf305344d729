/*
 * Collects a key store path and password in a modal dialog owned by the session's frame and
 * registered with it. The constructor packs and positions the window, so a later setVisible shows
 * it ready, and the setters can prefill the fields. OK and Cancel pass the dialog itself to the
 * handler set through setHandler. The handler can then read the fields through the getters, warn
 * through the show methods and end the dialog with close.
 */
package com.elrorio.ftpapplet;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Asks for the client key store (its file and password) that the transfers present to the
 * servers; OK hands the answer to the {@link KeyStoreHandler}, which loads it.
 */
public class KeyStoreCallback extends JDialog implements ActionListener {

    private final JTextField pathField = new JTextField(30);
    private final JPasswordField passwordField = new JPasswordField(30);
    private final JButton okButton = new JButton("OK");
    private final JButton cancelButton = new JButton("Cancel");
    private KeyStoreHandler handler;

    public KeyStoreCallback(AppletSession session) {
        super(session.getOwnerFrame(), "Client key store", true);
        session.registerDialog(this);
        JPanel fields = new JPanel(new GridLayout(0, 2, 4, 4));
        fields.add(new JLabel("Key store file:"));
        fields.add(pathField);
        fields.add(new JLabel("Password:"));
        fields.add(passwordField);
        JPanel buttons = new JPanel();
        buttons.add(okButton);
        buttons.add(cancelButton);
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        getContentPane().add(fields, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(session.getDialogOwner());
    }

    public void setHandler(KeyStoreHandler handler) {
        this.handler = handler;
    }

    /**
     * Leading and trailing spaces are cut, so a path of only blanks comes back empty.
     */
    public String getKeyStorePath() {
        return pathField.getText().trim();
    }

    public void setKeyStorePath(String path) {
        pathField.setText(path);
    }

    public char[] getPassword() {
        return passwordField.getPassword();
    }

    public void setPassword(String password) {
        passwordField.setText(password);
    }

    public void showMissingPath() {
        JOptionPane.showMessageDialog(this, "Name the key store file.", getTitle(), JOptionPane.WARNING_MESSAGE);
    }

    public void showInvalidPassword() {
        JOptionPane.showMessageDialog(this, "The password does not open the keys.", getTitle(), JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Falls back to the exception's toString when its message is null or empty, so the box never
     * shows an empty text.
     */
    public void showError(Exception e) {
        JOptionPane.showMessageDialog(this, e.getMessage() == null || e.getMessage().length() == 0 ? e.toString() : e.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
    }

    public void close() {
        setVisible(false);
        dispose();
    }

    /**
     * Anything but OK, which here can only be Cancel, goes to cancelLoad. Neither branch hides the
     * dialog, and the window's close box hides it by the JDialog default without telling the
     * handler.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == okButton) {
            handler.loadKeyStore(this);
        } else {
            handler.cancelLoad(this);
        }
    }
}
