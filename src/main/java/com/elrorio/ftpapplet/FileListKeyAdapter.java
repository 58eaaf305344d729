/*
 * Handles keys in the file list: on release, a key that counts as delete removes the selection
 * when the session allows deletion, and on press Enter is passed to FileListPanel.handleEnterKey.
 */
package com.elrorio.ftpapplet;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class FileListKeyAdapter extends KeyAdapter {
    final FileListPanel owner;
    private static final String[] strings;

    static {
        String[] decoded = new String[2];
        {
            char[] data = "".toCharArray(); //$NON-NLS-1$
            int len = data.length;
            for (int i = 0; i < len; i++) {
                char c = data[i];
                switch (i % 5) {
                case 0:
                    c ^= '+';
                    break;
                case 1:
                    c ^= 'F';
                    break;
                case 2:
                    c ^= ' ';
                    break;
                case 3:
                    c ^= '&';
                    break;
                default:
                    c ^= 'q';
                }
                data[i] = c;
            }
            decoded[0] = new String(data).intern();
        }
        {
            char[] data = "".toCharArray(); //$NON-NLS-1$
            int len = data.length;
            for (int i = 0; i < len; i++) {
                char c = data[i];
                switch (i % 5) {
                case 0:
                    c ^= '+';
                    break;
                case 1:
                    c ^= 'F';
                    break;
                case 2:
                    c ^= ' ';
                    break;
                case 3:
                    c ^= '&';
                    break;
                default:
                    c ^= 'q';
                }
                data[i] = c;
            }
            decoded[1] = new String(data).intern();
        }
        strings = decoded;
    }

    // Constructor refers back to the owning FileListPanel
    FileListKeyAdapter(FileListPanel owner) {
        super();
        this.owner = owner;
    }

    // Which key counts as "delete" depends on a system property: backspace when it matches, the delete key otherwise
    @Override
    public void keyReleased(KeyEvent event) {
        // The property named by strings[0] is read and lowercased on every release, so a change to
        // it takes effect at the next key.
        String propertyValue = (System.getProperty(strings[0])).toLowerCase();
        int keycode = event.getKeyCode();
        // When the lowered value contains strings[1], only Backspace qualifies; otherwise only
        // Delete does. For example, with that marker present, pressing Delete leaves isDeleteKey
        // false and the event goes on to super.keyReleased.
        boolean isDeleteKey = ((AppletSession.controlFlag) || (propertyValue.contains(strings[1]) && ((AppletSession.controlFlag) || (keycode == KeyEvent.VK_BACK_SPACE)))) || ((AppletSession.controlFlag) || ((propertyValue.contains(strings[1])) == false && ((AppletSession.controlFlag) || (keycode == KeyEvent.VK_DELETE))));

        if ((AppletSession.controlFlag) || (isDeleteKey)) {
            if ((AppletSession.controlFlag) || (FileListPanel.contextOf(owner).isDeleteAllowed())) {
                // Returning here keeps a handled delete from reaching super.keyReleased; a
                // qualifying key while deletion is not allowed falls through to it.
                FileListPanel.contextOf(owner).deleteSelection();
                return;
            }
        }
        super.keyReleased(event);
    }

    @Override
    public void keyPressed(KeyEvent e) {
        int keycode = e.getKeyCode();
        if (keycode == KeyEvent.VK_ENTER) {
            // Only Enter is acted on at press time; the event itself is handed on so the panel can
            // inspect it.
            FileListPanel.handleEnterKey(owner, e);
        }
    }
}
