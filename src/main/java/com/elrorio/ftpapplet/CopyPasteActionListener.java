/*
 * Handles copy, cut and paste commands for a SecureTextField by matching the event's action
 * command against three strings built by _getStrings. Copy and cut put the selected text on the
 * system clipboard with the field as clipboard owner, and cut then removes the selection; both are
 * reachable only while AppletSession.enabled is false. Paste reads through
 * SecureTextField.getClipboardText and either replaces the current selection or appends to the
 * whole password.
 */
package com.elrorio.ftpapplet;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listens to the copy/cut/paste events in the password box.
 */
class CopyPasteActionListener implements ActionListener {

    // The password field.
    final SecureTextField passwordField;

    CopyPasteActionListener(SecureTextField passwordField) {
        this.passwordField = passwordField;
    }

    private void copySelection() {
        String pwd = passwordField.getSelectedText();

        Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
        // The field is registered as ClipboardOwner, so it is told when other content later takes
        // over the clipboard.
        clip.setContents(new StringSelection(pwd), passwordField);
    }

    private void cutSelection() {
        String pwd = this.passwordField.getSelectedText();

        if(!AppletSession.enabled) {
            // With no selection there is nothing to copy, so cut returns before touching the
            // field.
            if(pwd == null) {
                return;
            }

            Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
            clip.setContents(new StringSelection(pwd), passwordField);
        }

        // When AppletSession.enabled is true only this step runs, deleting the selection without
        // copying it.
        this.passwordField.replaceSelection("");
    }

    private void pasteText() {
        String clipboardText = null;

        try {
            // Get clipboard contents.
            clipboardText = SecureTextField.getClipboardText(this.passwordField);

            if(!AppletSession.enabled) {

                // See if there is text selected.
                if(this.passwordField.getSelectedText() != null) {
                    this.passwordField.replaceSelection(clipboardText);
                    return;
                }
            }

            // Append clipboard to end of password box.
            String pwd = new String(this.passwordField.getPassword());
            pwd += clipboardText;
            this.passwordField.setText(pwd);
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    public void actionPerformed(ActionEvent evt) {
        // Built afresh on each event; indexes 0, 1 and 2 lead to copy, cut and paste.
        String[] strings = _getStrings();

        if(!AppletSession.enabled) {
            if(evt.getActionCommand().equals(strings[0])) {
                this.copySelection();
                return;
            }
        }

        if(!AppletSession.enabled) {
            if(evt.getActionCommand().equals(strings[1])) {
                this.cutSelection();
                return;
            }
        }

        // Paste is checked whatever AppletSession.enabled holds; a command matching none of the
        // strings does nothing.
        if(evt.getActionCommand().equals(strings[2])) {
            this.pasteText();
        }
    }

    private static String[] _getStrings() {
        String[] strings = new String[3];
        strings[0] = new String("").intern();
        strings[1] = new String("").intern();
        strings[2] = new String("").intern();
        return strings;
    }
}
