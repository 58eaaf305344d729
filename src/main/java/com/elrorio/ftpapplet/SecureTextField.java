package com.elrorio.ftpapplet;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;

import javax.swing.JPasswordField;

/**
 * A password field with a copy, cut and paste menu, which {@link CopyPasteActionListener}
 * carries out on the system clipboard. The menu's labels came from the masked string
 * tables and so are empty, like the command names that the listener tests for.
 */
public class SecureTextField extends JPasswordField implements ClipboardOwner {

    public SecureTextField() {
        EditorPanel.addClipboardMenu(this, new CopyPasteActionListener(this));
    }

    /** @return the text on the system clipboard */
    static String getClipboardText(SecureTextField field) throws Exception {
        // The field is not read. A new EditorPanel reads the system clipboard, and a failure to
        // read it reaches the caller as an exception.
        return new EditorPanel().getClipboardText();
    }

    /**
     * Nothing needs releasing when another program takes over the clipboard.
     */
    public void lostOwnership(Clipboard clipboard, Transferable contents) {
    }
}
