package com.elrorio.ftpapplet;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

/**
 * A path field with a copy, cut and paste menu, which {@link ClipboardActionListener}
 * carries out on the system clipboard. The menu's labels came from the masked string
 * tables and so are empty, like the command names that the listener tests for.
 */
public class EditorPanel extends JTextField implements java.awt.datatransfer.ClipboardOwner {

    public EditorPanel() {
        // The menu goes through the static helper so that other components can get the same menu.
        addClipboardMenu(this, new ClipboardActionListener(this));
    }

    /** Gives {@code field} a copy, cut and paste menu that {@code listener} carries out. */
    static void addClipboardMenu(JComponent field, ActionListener listener) {
        JPopupMenu menu = new JPopupMenu();
        for (int i = 0; i < 3; i++) {
            // copy, cut, paste: labels masked, so left empty
            JMenuItem item = new JMenuItem("");
            item.addActionListener(listener);
            menu.add(item);
        }
        // Shown on the platform's popup trigger.
        field.setComponentPopupMenu(menu);
    }

    /** @return the text on the system clipboard */
    public String getClipboardText() throws Exception {
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        // getData throws when the clipboard holds no text, hence the broad throws clause.
        return (String) clipboard.getData(DataFlavor.stringFlavor);
    }

    /**
     * The field puts nothing on the clipboard that it must keep, so losing ownership needs no
     * action.
     */
    public void lostOwnership(Clipboard clipboard, Transferable contents) {
    }
}
