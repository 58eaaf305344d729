/*
 * Drives a whole FtpClientFrame against the S3Fixture server. It connects through the connect bar,
 * opens a bucket, downloads two remote folders into the temporary folder and then uploads two
 * local folders. A listener counts the distinct connections reported for each transfer. The
 * session field hands the connected session to the AfterEach method, which disposes every window
 * before disconnecting.
 */
package com.elrorio.ftpapplet;

import static com.elrorio.ftpapplet.WebDavWindow.onEdt;
import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.elrorio.filetransfer.FileTransferListener;
import com.elrorio.filetransfer.S3Fixture;

/** Folder downloads and uploads from the window, each over threadCount=2 connections, against {@link S3Fixture}'s server. */
class FolderTransferWindowTest {

    @TempDir
    Path local;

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
     * Polls every 50 ms until the condition holds or 20000 ms pass, then checks once more, so a
     * timeout fails the test.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    /**
     * A missing file gives null, which String.join writes as "null", so the comparison below fails
     * instead of throwing.
     */
    private String read(String path) throws Exception {
        return Files.exists(local.resolve(path)) ? Files.readString(local.resolve(path)) : null;
    }

    @Test
    void foldersDownloadOverTwoConnectionsAndUploadsStopAtTheMaskedKeyPath() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        // "f1/x" is both an object and the prefix of "f1/x/y.txt", and "f1/../z.txt" makes a
        // folder named ".." inside f1.
        String bucket = S3Fixture.bucket("f1/a.txt", "alpha", "f1/sub/b.txt", "bravo", "f1/x", "file x",
                "f1/x/y.txt", "yankee", "f2/c.txt", "charlie", "f2/d.txt", "new", "f1/../z.txt", "a folder \"..\" in f1");
        Files.createDirectories(local.resolve("f2"));
        // The local d.txt holds "old" and the remote one "new", so the kept contents show whether
        // the local file was overwritten.
        Files.writeString(local.resolve("f2/d.txt"), "old");
        FtpClientFrame frame = FtpClientFrame.open(new String[] {"localDir=" + local, "threadCount=2"});
        session = frame.getApplet().getSession();
        JTable remote = frame.getApplet().getRemotePanel().getTable();
        String host = "s3" + S3Fixture.endpoint().substring("http".length());
        EventQueue.invokeAndWait(() -> {
            frame.getApplet().getConnectBar().getHostField().setText(host);
            frame.getApplet().getConnectBar().getUserField().setText(S3Fixture.ACCESS_KEY);
            frame.getApplet().getConnectBar().getPasswordField().setText(S3Fixture.SECRET_KEY);
            frame.getApplet().getConnectBar().getConnectButton().doClick();
        });
        await(() -> session.isReady() && onEdt(() -> remote.getRowCount() > 1));
        session.openTargetPath("/" + bucket);
        // Three rows: the pane's first row, which other listings show with an empty name, plus f1
        // and f2, the only folders at the bucket's top.
        await(() -> onEdt(() -> remote.getRowCount() == 3));

        // the workers' transfers are copies of the session's, with its listeners
        Set<Object> connections = ConcurrentHashMap.newKeySet();
        // Every call returns null either way; only the add matters, recording each distinct first
        // argument of "connected".
        session.getTransfer().addFileTransferListener((FileTransferListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {FileTransferListener.class},
                (proxy, method, args) -> method.getName().equals("connected") && connections.add(args[0]) ? null : null));
        // Baseline, because errors left from the connect must not count.
        int errors = session.getErrorCount();
        EventQueue.invokeAndWait(() -> {
            remote.selectAll();
            session.download();
        });
        // a local file that is there is kept; the file "x" can't go where the folder "x" is, and only it fails;
        // the folder ".." is skipped
        await(() -> session.getErrorCount() == errors + 1
                && "alpha bravo yankee charlie old".equals(String.join(" ", read("f1/a.txt"), read("f1/sub/b.txt"),
                        read("f1/x/y.txt"), read("f2/c.txt"), read("f2/d.txt"))));
        // With threadCount=2 exactly two distinct connections must have been reported.
        assertEquals(2, connections.size());

        // uploads (DirectoryScanner): two folders over two connections, each file stopping at
        // S3Upload's masked key-path format
        connections.clear();
        // After the download, f1 holds three files and f2 three with e.txt, which makes the six
        // files the upload reports.
        Files.writeString(local.resolve("f2/e.txt"), "echo");
        FileTable table = frame.getApplet().getLocalTable();
        // Selects again on each poll until the local table lists exactly the two folders f1 and
        // f2.
        await(() -> onEdt(() -> {
            table.selectAll();
            return table.getSelectedFiles().size() == 2;
        }));
        EventQueue.invokeAndWait(session::upload);
        // each of the six files is reported and the others go on
        await(() -> session.getErrorCount() == errors + 7);
        assertEquals(2, connections.size());
        assertFalse(S3Fixture.has(bucket, "f2/e.txt"));
    }
}
