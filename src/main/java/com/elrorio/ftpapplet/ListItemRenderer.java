/*
 * Renders list entries as localized text and no icon. Each value's string form is appended to a
 * fixed key prefix, and the result is looked up through the owning BrowserPanel's session.
 */
package com.elrorio.ftpapplet;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

class ListItemRenderer extends DefaultListCellRenderer {
    final BrowserPanel owner;
    private static final String prefix;

    static {
        // The prefix is built by XOR-ing each character with a key chosen by position modulo 5,
        // then interned.
        char ac[] = "".toCharArray();
        int i = ac.length;
        for (int j = 0; i > j; j++) {
            int key;
            switch (j % 5) {
                case 0:
                    key = 5;
                    break;

                case 1:
                    key = 42;
                    break;

                case 2:
                    key = 103;
                    break;

                case 3:
                    key = 107;
                    break;

                default:
                    key = 28;
                    break;

            }
            ac[j] = (char) (ac[j] ^ key);
        }

        prefix = (new String(ac)).intern();
    }

    private ListItemRenderer(BrowserPanel browserpanel) {
        super();
        owner = browserpanel;
    }

    @Override
    public Component getListCellRendererComponent(JList jlist, Object obj,
                                                  int i, boolean flag, boolean flag1) {
        // The superclass call applies the selection and focus colours. The icon is then cleared
        // and the text replaced, so the raw value is never shown.
        JLabel jlabel = (JLabel) super.getListCellRendererComponent(jlist, obj,
                i, flag, flag1);
        jlabel.setIcon(null);
        // The key is the prefix followed by obj's toString. A null value adds the text "null" to
        // the key.
        jlabel.setText(BrowserPanel.getSession(owner).getText(prefix + obj));
        return jlabel;
    }

    ListItemRenderer(BrowserPanel browserpanel,
                     PasswordToggleListener passwordtogglelistener) {
        this(browserpanel);
    }
}
