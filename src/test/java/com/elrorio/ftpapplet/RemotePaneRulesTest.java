/*
 * Runs against the WebDAV server of WebDavWindow, whose folder lists sub, a.txt and b.txt. Each
 * test opens the window with its own parameters, connects and waits for the remote listing, whose
 * first entry is empty. The tests cover the file filter, the password prompt and the Delete key.
 */
package com.elrorio.ftpapplet;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.Arrays;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/** The rules that the remote pane's jobs rest on, against the WebDAV server. */
class RemotePaneRulesTest extends WebDavWindow {

    @Test
    void theFileFilterKeepsOrLeavesOutTheMatchingFilesAndHiddenOnesNeedShowing() throws Exception {
        // The regex a\..* matches only a.txt; the folder sub is listed in both filter modes.
        open("fileFilter=a\\..*");
        connect(folderUrl(), USER, PASSWORD, "");
        awaitRemote("[, sub, a.txt]");
        // Closes every window so the next open starts with new parameters.
        closeWindows();
        open("fileFilter=a\\..*", "filterMode=exclude");
        connect(folderUrl(), USER, PASSWORD, "");
        awaitRemote("[, sub, b.txt]");
        closeWindows();
        // FileEntry.hasName's prefix is masked: every name counts as hidden, so files need showing
        open("showHiddenFiles=false");
        connect(folderUrl(), USER, PASSWORD, "");
        awaitRemote("[, sub]");
    }

    @Test
    void anEmptyPasswordIsAskedForAndACancelConnectsNot() throws Exception {
        open();
        // An empty password makes the window ask for one instead of connecting.
        connect(folderUrl(), USER, "", "");
        CredentialsDialog dialog = awaitDialog(CredentialsDialog.class);
        EventQueue.invokeAndWait(() -> find(dialog, CancelButton.class).doClick());
        Thread.sleep(300);
        // A cancelled prompt must leave the session without a transfer.
        assertNull(session.getTransfer());
        connect(folderUrl(), USER, "", "");
        CredentialsDialog again = awaitDialog(CredentialsDialog.class);
        EventQueue.invokeAndWait(() -> find(again, SecureTextField.class).setText(PASSWORD));
        // The password typed into the dialog completes the login, and the full folder is listed.
        pressOk(again);
        awaitRemote("[, sub, a.txt, b.txt]");
    }

    @Test
    void theDeleteKeyAsksBeforeDeletingAndOtherKeysDoNot() throws Exception {
        open();
        connect();
        JTable table = remoteTable();
        // The listener is built on the remote panel and called by hand, so no real key press is
        // needed.
        DeleteKeyListener keys = new DeleteKeyListener(frame.getApplet().getRemotePanel());
        select(table, "b.txt");
        // Sent with invokeLater because a confirm dialog would block the event thread.
        EventQueue.invokeLater(() -> keys.keyReleased(
                new KeyEvent(table, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_BACK_SPACE, '\b')));
        Thread.sleep(300);
        // Backspace must not open the confirm dialog.
        assertFalse(onEdt(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof SimpleDialog && w.isShowing())));
        EventQueue.invokeLater(() -> keys.keyReleased(
                new KeyEvent(table, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_DELETE, '\u007f')));
        SimpleDialog dialog = awaitDialog(SimpleDialog.class);
        EventQueue.invokeAndWait(() -> find(dialog, CancelButton.class).doClick());
        assertFalse(onEdt(dialog::isDisplayable));
        // After Cancel, b.txt must still be on the server.
        awaitServer(folder + "/b.txt", true);
    }
}
