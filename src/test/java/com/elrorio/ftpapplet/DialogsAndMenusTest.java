/*
 * Drives the client window's Swing dialogs and menus on a real display against a temporary local
 * folder, and checks their effects on the disk and on the local table's row count. Each test first
 * writes gone.txt, then opens a fresh FtpClientFrame on the folder and waits for two rows. Work on
 * Swing components runs on the event thread through invokeAndWait. Polling and disk checks run on
 * the test thread.
 */
package com.elrorio.ftpapplet;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import javax.swing.JMenuItem;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The dialogs and menu items that the context menus open, and the password field's menu. */
class DialogsAndMenusTest {

    @TempDir
    Path dir;

    private FtpClientFrame frame;
    private AppletSession session;

    @BeforeEach
    void open() throws Exception {
        // Skips rather than fails without a display, since the frame cannot be opened headless.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Files.write(dir.resolve("gone.txt"), new byte[1]);
        frame = FtpClientFrame.open(new String[] {"localDir=" + dir});
        session = frame.getApplet().getSession();
        // The table fills in after open returns, so each test waits for the expected rows before
        // acting.
        awaitRows(2);
    }

    @AfterEach
    void close() throws Exception {
        // frame stays null when the assumption skipped the test, so there is nothing to dispose
        // then.
        if (frame != null) {
            EventQueue.invokeAndWait(frame::dispose);
        }
    }

    /**
     * Polls every 50 ms for up to 10 s and then asserts, so a timeout fails showing the actual row
     * count.
     */
    private void awaitRows(int rows) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (frame.getApplet().getLocalTable().getRowCount() != rows && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(rows, frame.getApplet().getLocalTable().getRowCount());
    }

    @Test
    void nameDialogEnablesOkOnceANameIsTypedAndMakesTheFolder() throws Exception {
        EventQueue.invokeAndWait(() -> {
            ConnectDialog dialog = new ConnectDialog(session, false, null, "t", "name");
            JTextField field = ConnectDialog.getTextField(dialog);
            KeyActionField ok = findOk(ConnectDialog.getButtonPanel(dialog));
            assertFalse(ok.isEnabled());
            // Text of spaces only leaves OK disabled; the check runs on key release, so release
            // follows each setText.
            field.setText("   ");
            release(field, KeyEvent.VK_SPACE);
            assertFalse(ok.isEnabled());
            field.setText("made");
            release(field, KeyEvent.VK_E);
            assertTrue(ok.isEnabled());
            ok.doClick();
            // The folder is checked once invokeAndWait returns, and the new row is polled for, as
            // the table may update later.
            assertFalse(dialog.isDisplayable());
        });
        assertTrue(Files.isDirectory(dir.resolve("made")));
        awaitRows(3);
    }

    /** A key as the field's listeners get it; a dispatched one would go to the focus owner. */
    private static void release(JTextField field, int key) {
        for (KeyListener l : field.getKeyListeners()) {
            l.keyReleased(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, key, KeyEvent.CHAR_UNDEFINED));
        }
    }

    private static KeyActionField findOk(ButtonPanel panel) {
        // Takes the first component to be OK; in SimpleDialog's panel the second is the
        // CancelButton.
        return (KeyActionField) panel.getComponent(0);
    }

    @Test
    void confirmingTheDeleteDialogDeletesTheSelectedLocalFile() throws Exception {
        EventQueue.invokeAndWait(() -> {
            // The dialog is given no file, so selecting row 1 is what puts gone.txt under it.
            frame.getApplet().getLocalTable().setRowSelectionInterval(1, 1);
            SimpleDialog dialog = new SimpleDialog(session, false, null, "t", "sure?");
            ButtonPanel buttons = (ButtonPanel) ((javax.swing.JPanel) dialog.getContentPane().getComponent(0)).getComponent(1);
            ((CancelButton) buttons.getComponent(1)).doClick();
            assertTrue(Files.exists(dir.resolve("gone.txt")));
            dialog = new SimpleDialog(session, false, null, "t", "sure?");
            buttons = (ButtonPanel) ((javax.swing.JPanel) dialog.getContentPane().getComponent(0)).getComponent(1);
            findOk(buttons).doClick();
        });
        assertFalse(Files.exists(dir.resolve("gone.txt")));
        // With gone.txt removed, one row is left.
        awaitRows(1);
    }

    @Test
    void deletingALinkToAFolderKeepsWhatTheFolderHolds(@TempDir Path elsewhere) throws Exception {
        Files.write(elsewhere.resolve("kept.txt"), new byte[1]);
        // The link points at a second temp folder holding kept.txt; the reload makes it the third
        // row.
        Files.createSymbolicLink(dir.resolve("link"), elsewhere);
        EventQueue.invokeAndWait(frame.getApplet().getLocalTable()::reload);
        awaitRows(3);
        EventQueue.invokeAndWait(() -> {
            FileTable table = frame.getApplet().getLocalTable();
            // Rows are tried in turn until the selection holds the link's File, since the test
            // does not fix the row order.
            for (int row = 0; row < table.getRowCount(); row++) {
                table.setRowSelectionInterval(row, row);
                if (table.getSelectedFiles().contains(dir.resolve("link").toFile())) {
                    // confirmLocal acts on the selected files; the link must go while kept.txt in
                    // its target stays.
                    session.confirmLocal();
                    return;
                }
            }
            fail("no row for the link");
        });
        // NOFOLLOW_LINKS checks the link itself; following it would test the target folder, which
        // still exists.
        assertFalse(Files.exists(dir.resolve("link"), LinkOption.NOFOLLOW_LINKS));
        assertTrue(Files.exists(elsewhere.resolve("kept.txt")));
    }

    @Test
    void contextMenuRunsTheChosenItem() throws Exception {
        ContextMenu menu = new ContextMenu("", null, session);
        Files.write(dir.resolve("new.txt"), new byte[1]);
        // new.txt is written after the frame opened, so the third row comes from clicking the
        // refresh item.
        RefreshTask refresh = new RefreshTask(menu, session, "", false);
        EventQueue.invokeAndWait(refresh::doClick);
        awaitRows(3);
        ConnectionAction connect = new ConnectionAction(menu, session, "", false);
        // The event names the connect item as its source, and with no protocol set the session
        // ends with no transfer.
        menu.actionPerformed(new ActionEvent(connect, ActionEvent.ACTION_PERFORMED, ""));
        assertNull(session.getTransfer(), "no protocol joined: nothing to connect");
    }

    @Test
    void passwordFieldMenuCopiesTheSelection() throws Exception {
        EventQueue.invokeAndWait(() -> {
            SecureTextField field = new SecureTextField();
            field.setText("secret");
            // Selects characters 1 to 3, "ecr", since the end index is exclusive.
            field.select(1, 4);
            ((JMenuItem) field.getComponentPopupMenu().getComponent(2)).doClick();
        });
        // Gives the copy a short time to reach the system clipboard before it is read.
        TimeUnit.MILLISECONDS.sleep(100);
        assertEquals("ecr", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
    }
}
