/*
 * Works the window against the S3Fixture server through its controls: the connect bar, Enter on
 * the table, Remote menu items and confirm dialogs. One test walks a fixed sequence: a wrong key,
 * a correct connect, a failing new bucket, entering the bucket, then download, rename and two
 * deletes. Each step polls until the remote table or the server shows its result. Helpers read
 * column 1 of the remote table as the names, select rows by name and click Remote menu items by
 * their text.
 */
package com.elrorio.ftpapplet;

import static com.elrorio.ftpapplet.WebDavWindow.answerName;
import static com.elrorio.ftpapplet.WebDavWindow.awaitDialog;
import static com.elrorio.ftpapplet.WebDavWindow.awaitError;
import static com.elrorio.ftpapplet.WebDavWindow.onEdt;
import static com.elrorio.ftpapplet.WebDavWindow.pressOk;
import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.elrorio.filetransfer.S3Fixture;
import com.elrorio.ftpapplet.input.NavigableForm;

/** The window from the program's start against the S3 server of {@link S3Fixture}, as a user works it. */
class S3WindowTest {

    @TempDir
    Path local;

    private FtpClientFrame frame;
    private AppletSession session;

    @AfterEach
    void close() throws Exception {
        EventQueue.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
        if (session != null) {
            session.disconnect();
        }
    }

    /**
     * The access key is fixed; only the secret varies, so a wrong key can be tried.
     */
    private void connect(String host, String secretKey) throws Exception {
        EventQueue.invokeAndWait(() -> {
            NavigableForm bar = frame.getApplet().getConnectBar();
            bar.getHostField().setText(host);
            bar.getUserField().setText(S3Fixture.ACCESS_KEY);
            bar.getPasswordField().setText(secretKey);
            bar.getConnectButton().doClick();
        });
    }

    private JTable remoteTable() {
        return frame.getApplet().getRemotePanel().getTable();
    }

    /**
     * Column 1 holds the shown names; the table is read on the event thread.
     */
    private List<String> remote() throws Exception {
        return onEdt(() -> {
            List<String> names = new ArrayList<>();
            for (int r = 0; r < remoteTable().getRowCount(); r++) {
                names.add(remoteTable().getValueAt(r, 1).toString());
            }
            return names;
        });
    }

    /**
     * Polls every 50 ms for up to 15000 ms, then asserts once more.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    /**
     * Clears the selection first, so only rows with that exact name end up selected.
     */
    private void select(String name) throws Exception {
        EventQueue.invokeAndWait(() -> {
            remoteTable().clearSelection();
            for (int r = 0; r < remoteTable().getRowCount(); r++) {
                if (remoteTable().getValueAt(r, 1).toString().equals(name)) {
                    remoteTable().addRowSelectionInterval(r, r);
                }
            }
        });
    }

    /**
     * Only menus titled "Remote" are searched; the click goes through invokeLater because an item
     * can open a modal dialog.
     */
    private void remoteMenu(String text) throws Exception {
        JMenuItem item = onEdt(() -> {
            for (int m = 0; m < frame.getApplet().getJMenuBar().getMenuCount(); m++) {
                JMenu menu = frame.getApplet().getJMenuBar().getMenu(m);
                for (int i = 0; menu.getText().equals("Remote") && i < menu.getItemCount(); i++) {
                    if (menu.getItem(i).getText().equals(text)) {
                        return menu.getItem(i);
                    }
                }
            }
            return null;
        });
        EventQueue.invokeLater(item::doClick);
    }

    @Test
    void connectsWithKeysListsDownloadsRenamesAndDeletesAndAWrongKeyShowsAnError() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        String bucket = S3Fixture.bucket("a.txt", "alpha", "b.txt", "bravo!", "sub/c.txt", "c");
        frame = FtpClientFrame.open(new String[] {"localDir=" + local, "showHiddenFiles=true"});
        session = frame.getApplet().getSession();
        String host = "s3" + S3Fixture.endpoint().substring("http".length());
        // Appending "x" makes the secret key wrong.
        connect(host, S3Fixture.SECRET_KEY + "x");
        assertEquals("Authentication failed", awaitError());
        connect(host, S3Fixture.SECRET_KEY);
        await(() -> remote().contains(bucket));

        // a new folder at the root is a bucket: ConnectDialog's region row asks for its label,
        // a masked text (strings[0]) of a session that has no texts, and fails
        Throwable failed = assertThrows(Exception.class, () -> onEdt(() -> {
            session.newFolder(true);
            return null;
        }));
        // Walks down to the innermost cause of the exception thrown on the event thread.
        while (failed.getCause() != null) {
            failed = failed.getCause();
        }
        assertInstanceOf(NullPointerException.class, failed);
        assertTrue(java.util.Arrays.stream(failed.getStackTrace()).anyMatch(f -> f.getMethodName().equals("addRegionRow")));

        select(bucket);
        // Enter on the selected bucket opens it.
        EventQueue.invokeLater(() -> remoteTable().dispatchEvent(
                new KeyEvent(remoteTable(), KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n')));
        await(() -> remote().toString().equals("[, sub, a.txt, b.txt]"));

        select("b.txt");
        remoteMenu("Download");
        // Waits for the file and for its full content, since the download runs in the background.
        await(() -> Files.exists(local.resolve("b.txt")) && "bravo!".equals(Files.readString(local.resolve("b.txt"))));

        // inside a bucket the session's folder is null: the rename lists the pane anew all the same
        select("b.txt");
        remoteMenu("Rename");
        // Types the new name into the rename dialog and confirms it.
        answerName("d.txt");
        await(() -> remote().toString().equals("[, sub, a.txt, d.txt]"));

        select("a.txt");
        remoteMenu("Delete");
        pressOk(awaitDialog(SimpleDialog.class));
        // Waits first for the server, then for the pane to be listed again.
        await(() -> !S3Fixture.has(bucket, "a.txt"));
        await(() -> remote().toString().equals("[, sub, d.txt]"));
        select("sub");
        remoteMenu("Delete");
        pressOk(awaitDialog(SimpleDialog.class));
        await(() -> remote().toString().equals("[, d.txt]"));
        // Deleting the folder also removed the object under it.
        assertFalse(S3Fixture.has(bucket, "sub/c.txt"));
    }
}
