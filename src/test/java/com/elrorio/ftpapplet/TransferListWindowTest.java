package com.elrorio.ftpapplet;

import static com.elrorio.ftpapplet.WebDavWindow.find;
import static com.elrorio.ftpapplet.WebDavWindow.onEdt;
import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.elrorio.filetransfer.FileTransferListener;
import com.elrorio.filetransfer.FileTransferProgressEvent;
import com.elrorio.filetransfer.S3Fixture;
import com.elrorio.ftpapplet.console.PopupMenu;
import com.elrorio.ftpapplet.console.TransferController;
import com.elrorio.ftpapplet.input.NavigableForm;

/** The transfer list and the log console, as downloads from the S3 server fill them. */
class TransferListWindowTest {

    @TempDir
    Path local;

    private FtpClientFrame frame;
    private TransferController controller;
    private PopupMenu popup;
    private String bucket;

    @AfterEach
    void close() throws Exception {
        EventQueue.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
        if (frame != null) {
            frame.getApplet().getSession().disconnect();
        }
    }

    /** Opens, connects, enters a new bucket of the contents. */
    private AppletSession open(String... contents) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        bucket = S3Fixture.bucket(contents);
        frame = FtpClientFrame.open(new String[] {"localDir=" + local, "showHiddenFiles=true"});
        controller = frame.getApplet().getTransferController();
        popup = new PopupMenu(controller);
        controller.setPopupMenu(popup);
        String host = "s3" + S3Fixture.endpoint().substring(4);
        EventQueue.invokeAndWait(() -> {
            NavigableForm bar = frame.getApplet().getConnectBar();
            bar.getHostField().setText(host);
            bar.getUserField().setText(S3Fixture.ACCESS_KEY);
            bar.getPasswordField().setText(S3Fixture.SECRET_KEY);
            bar.getConnectButton().doClick();
        });
        JTable remote = frame.getApplet().getRemotePanel().getTable();
        await(() -> rows(remote).contains(bucket));
        select(remote, bucket);
        EventQueue.invokeLater(() -> remote.dispatchEvent(new KeyEvent(remote, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n')));
        await(() -> rows(remote).contains(contents[0]));
        return frame.getApplet().getSession();
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    private static String rows(JTable table) throws Exception {
        return onEdt(() -> {
            StringBuilder rows = new StringBuilder();
            for (int r = 0; r < table.getRowCount(); r++) {
                for (int c = 1; c < table.getColumnCount(); c++) {
                    rows.append(table.getValueAt(r, c)).append(c + 1 < table.getColumnCount() ? "|" : "\n");
                }
            }
            return rows.toString();
        });
    }

    private static void select(JTable table, String... names) throws Exception {
        EventQueue.invokeAndWait(() -> {
            table.clearSelection();
            for (int r = 0; r < table.getRowCount(); r++) {
                if (java.util.Arrays.asList(names).contains(table.getValueAt(r, 1).toString())) {
                    table.addRowSelectionInterval(r, r);
                }
            }
        });
    }

    /** Remote, Download. */
    private void download(String... names) throws Exception {
        select(frame.getApplet().getRemotePanel().getTable(), names);
        EventQueue.invokeLater(() -> find(frame.getApplet().getJMenuBar().getMenu(2).getPopupMenu(), DownloadItem.class).doClick());
    }

    /** @return the table of the tab, brought to the front */
    private JTable tab(String title) throws Exception {
        return onEdt(() -> {
            JTabbedPane tabs = find(frame.getContentPane(), JTabbedPane.class);
            tabs.setSelectedIndex(tabs.indexOfTab(title));
            return (JTable) ((JScrollPane) tabs.getSelectedComponent()).getViewport().getView();
        });
    }

    /** A right click on the first row; @return the popup items enabled */
    private String popupOnFirstRow(JTable table) throws Exception {
        return onEdt(() -> {
            controller.showPopup(new MouseEvent(table, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, true));
            StringBuilder enabled = new StringBuilder();
            for (java.awt.Component item : popup.getComponents()) {
                enabled.append(item instanceof JMenuItem && item.isEnabled() ? ((JMenuItem) item).getText() + ";" : "");
            }
            return enabled.toString();
        });
    }

    private String log() throws Exception {
        return onEdt(() -> find(frame.getContentPane(), JTextArea.class).getText());
    }

    @Test
    void aDownloadShowsItsItemsAndLogAndOneIsStoppedAndOneRemoved() throws Exception {
        // holds a.txt's download after its first progress event
        CountDownLatch gate = new CountDownLatch(1);
        open("a.txt", "alpha", "b.txt", "bravo!").getTransfer().addFileTransferListener((FileTransferListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {FileTransferListener.class}, (p, m, a) -> {
                    if (m.getName().equals("progress") && ((FileTransferProgressEvent) a[0]).getFilename().equals("a.txt")) {
                        gate.await();
                    }
                    return m.getName().equals("hashCode") ? 0 : m.getName().equals("equals") ? p == a[0] : null;
                }));
        download("a.txt", "b.txt");
        JTable completed = tab("Completed");
        await(() -> rows(completed).equals(local.resolve("b.txt") + "|/" + bucket + "/b.txt||Done\n"));
        JTable running = tab("Transfers");
        String a = local.resolve("a.txt") + "|/" + bucket + "/a.txt|";
        await(() -> rows(running).equals(a + "0 of 0|Running\n"));
        assertEquals("Stop;Stop selected;Resume selected;Transfer selected again;", popupOnFirstRow(running));
        EventQueue.invokeAndWait(controller::startItem);
        gate.countDown();
        await(() -> rows(running).equals(a + "|Stopped\n"));
        await(() -> log().contains("Transfer stopped"));
        assertTrue(log().contains("Connected to " + S3Fixture.endpoint()), log());

        tab("Completed");
        assertEquals("Remove;Remove selected;", popupOnFirstRow(completed));
        // the popup's own items do nothing: PopupActionListener's command names are masked (empty)
        EventQueue.invokeAndWait(controller::removeItem);
        await(() -> completed.getRowCount() == 0);
        assertEquals("bravo!", Files.readString(local.resolve("b.txt")));
    }

    @Test
    void aFailedDownloadIsListedAndTransferredAgain() throws Exception {
        open("c.txt", "charlie");
        S3Fixture.client().deleteObject(bucket, "c.txt");
        download("c.txt");
        JTable failed = tab("Failed");
        await(() -> rows(failed).equals(local.resolve("c.txt") + "|/" + bucket + "/c.txt||Failed\n"));
        tab("Failed");
        assertEquals("Resume;Transfer again;Remove;Resume selected;Transfer selected again;Remove selected;", popupOnFirstRow(failed));
        S3Fixture.client().putObject(bucket, "c.txt", "charlie");
        EventQueue.invokeAndWait(() -> controller.transferSingle(false));
        await(() -> failed.getRowCount() == 0 && rows(tab("Completed")).contains("c.txt||Done"));
        assertEquals("charlie", Files.readString(local.resolve("c.txt")));
    }
}
