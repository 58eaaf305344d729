package com.elrorio.ftpapplet;

import com.elrorio.inet.ftp.FtpServers;
import org.apache.ftpserver.impl.DefaultFtpServer;
import static com.elrorio.ftpapplet.WebDavWindow.awaitError;
import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Path;

import org.apache.ftpserver.FtpServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.elrorio.ftpapplet.input.NavigableForm;

/**
 * The window from the program's start against Apache FtpServer on 127.0.0.1: an FTP or FTPS
 * host builds its transfer over RemoteFile, whose licence check refuses.
 */
class FtpWindowTest {

    @TempDir
    Path home;
    @TempDir
    Path local;

    private FtpServer server;
    private FtpClientFrame frame;

    @AfterEach
    void close() throws Exception {
        EventQueue.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Fills the connect bar and clicks Connect on the event thread, with the fixed user alice and
     * password secret.
     */
    private void connect(String host) throws Exception {
        EventQueue.invokeAndWait(() -> {
            NavigableForm bar = frame.getApplet().getConnectBar();
            bar.getHostField().setText(host);
            bar.getUserField().setText("alice");
            bar.getPasswordField().setText("secret");
            bar.getConnectButton().doClick();
        });
    }

    @Test
    void ftpAndFtpsConnectsShowTheLicenceRefusalAndLeaveNoConnectionOpen() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        server = FtpServers.start(home);
        int port = FtpServers.port(server);
        frame = FtpClientFrame.open(new String[] {"localDir=" + local});

        connect("ftp://127.0.0.1:" + port);
        // awaitError returns the text of the error shown to the user.
        assertEquals("No licence is installed for this component.", awaitError());
        // still usable: the next connect, over FTPS, is tried and refused the same way
        connect("ftps://127.0.0.1:" + port);
        assertEquals("No licence is installed for this component.", awaitError());

        assertTrue(frame.isShowing());
        assertNull(frame.getApplet().getSession().getFileTransfer());
        // The cast reaches the server's statistics; zero means both refused connects closed their
        // sockets.
        assertEquals(0, ((DefaultFtpServer) server).getServerContext().getFtpStatistics().getCurrentConnectionNumber());
    }
}
