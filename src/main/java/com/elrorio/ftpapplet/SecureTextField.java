package com.elrorio.ftpapplet;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;

/**
 * A password field with a copy, cut and paste menu, which {@link CopyPasteActionListener}
 * carries out on the system clipboard. The menu's labels came from the masked string
 * tables and so are empty, like the command names that the listener tests for.
 */
public class SecureTextField extends JPasswordField implements ClipboardOwner {

    public SecureTextField() {
        CopyPasteActionListener listener = new CopyPasteActionListener(this);
        JPopupMenu menu = new JPopupMenu();
        for (int i = 0; i < 3; i++) {
            // copy, cut, paste: labels masked, so left empty
            JMenuItem item = new JMenuItem("");
            item.addActionListener(listener);
            menu.add(item);
        }
        setComponentPopupMenu(menu);
    }

    /** @return the text on the system clipboard */
    static String getClipboardText(SecureTextField field) throws Exception {
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        return (String) clipboard.getData(DataFlavor.stringFlavor);
    }

    public void lostOwnership(Clipboard clipboard, Transferable contents) {
    }
}
