/*
 * Tests the certificate prompt that SslSessionHandler drives after a TLS handshake. Each test
 * opens the standalone frame and takes its AppletSession, and is skipped without a display. It
 * then gets a real SSLSession from handshake(), which generates a key pair with keytool and
 * connects a client that accepts any certificate to a loopback TLS server. That session is passed
 * to handshakeCompleted. The test then inspects the window returned by
 * AppletSession.getCertificateWindow, presses its buttons on the event thread, and reads
 * getCertificateState and isAccepted. Teardown disposes every AWT window.
 */
package com.elrorio.ftpapplet;

import static com.elrorio.ftpapplet.WebDavWindow.onEdt;
import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.swing.AbstractButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The certificate prompt as the FTPS layer drives it: after a real TLS handshake on 127.0.0.1
 * with a certificate the test makes, {@code a(session)} shows the window and {@code b()} tells
 * whether the connection may go on.
 */
class CertificateWindowTest {

    /**
     * Holds keytool's store and also serves as the frame's localDir.
     */
    @TempDir
    Path dir;

    private FtpClientFrame frame;
    private AppletSession session;

    @BeforeEach
    void open() throws Exception {
        // assumeFalse skips the test, rather than failing it, when no display is present.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        frame = FtpClientFrame.open(new String[] {"localDir=" + dir});
        session = frame.getApplet().getSession();
    }

    @AfterEach
    void close() throws Exception {
        // Disposes every window on the event thread, both the frame and any certificate window.
        EventQueue.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    /** A TLS session whose peer is a server holding a new self-signed certificate for CN=127.0.0.1. */
    private SSLSession handshake() throws Exception {
        File store = dir.resolve("server.p12").toFile();
        // Runs keytool from the running JDK, with the same password for the PKCS12 store and its
        // key. Tests that call handshake() twice delete the store first, because keytool refuses
        // an alias that already exists, and the exit code is asserted to be 0.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "server", "-keyalg", "RSA", "-dname", "CN=127.0.0.1, O=Test", "-validity", "2",
                "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "changeit")
                .inheritIO().start();
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext server = SSLContext.getInstance("TLS");
        // The server side has a key manager only, with default trust and no client authentication.
        server.init(kmf.getKeyManagers(), null, null);
        SSLContext client = SSLContext.getInstance("TLS");
        // This trust manager checks nothing, so the self-signed certificate passes and the
        // decision is left to the code under test.
        client.init(null, new TrustManager[] {new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String type) { }
            public void checkServerTrusted(X509Certificate[] chain, String type) { }
            public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
        }}, null);
        // Port 0 picks a free port, and the socket is bound to loopback with a backlog of 1.
        try (SSLServerSocket listen = (SSLServerSocket) server.getServerSocketFactory()
                .createServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // accept runs on its own thread because each end of a handshake blocks until the other
            // answers.
            Thread accept = new Thread(() -> {
                try (SSLSocket s = (SSLSocket) listen.accept()) {
                    s.startHandshake();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            accept.start();
            try (SSLSocket s = (SSLSocket) client.getSocketFactory().createSocket("127.0.0.1", listen.getLocalPort())) {
                s.startHandshake();
                // The join makes sure the server side has finished first. getSession is evaluated
                // before try-with-resources closes the socket, and the tests later read peer
                // certificates from the returned session.
                accept.join();
                return s.getSession();
            }
        }
    }

    /**
     * Searches depth first for a component of the given type whose name matches, or, for a button,
     * whose text matches. It returns the first match, or null if there is none.
     */
    private static <T extends Component> T find(Container root, Class<T> type, String name) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && (name.equals(c.getName())
                    || c instanceof AbstractButton && name.equals(((AbstractButton) c).getText()))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void press(String button) throws Exception {
        // The click runs through invokeAndWait, so the button's handlers have finished when press
        // returns.
        FileTableModel window = (FileTableModel) AppletSession.getCertificateWindow(session);
        EventQueue.invokeAndWait(() -> find(window, AbstractButton.class, button).doClick());
    }

    @Test
    void theWindowShowsTheCertificateAndAcceptLetsTheConnectionGoOn() throws Exception {
        SslSessionHandler handler = new SslSessionHandler(session, null);
        // With no known certificate (null), the handler opens the window.
        handler.handshakeCompleted(handshake());

        FileTableModel window = (FileTableModel) AppletSession.getCertificateWindow(session);
        assertTrue(onEdt(window::isShowing));
        assertEquals("CN=127.0.0.1, O=Test", onEdt(() -> find(window, JTextField.class, "Subject").getText()));
        assertEquals("CN=127.0.0.1, O=Test", onEdt(() -> find(window, JTextField.class, "Issuer").getText()));
        assertEquals("3", onEdt(() -> find(window, JTextField.class, "Version").getText()));
        assertEquals("RSA (X.509)", onEdt(() -> find(window, JTextField.class, "Public key").getText()));
        // Until a button is pressed, isAccepted returns false.
        assertFalse(handler.isAccepted(), "no decision yet");

        press("Accept");
        assertFalse(onEdt(window::isShowing));
        // The state is 3 right after the click and 1 once isAccepted has returned true, so
        // isAccepted itself changes the state.
        assertEquals(3, AppletSession.getCertificateState(session));
        assertTrue(handler.isAccepted());
        assertEquals(1, AppletSession.getCertificateState(session));
    }

    @Test
    void rejectStopsTheConnectionAndALaterHandshakeAsksNoMore() throws Exception {
        SslSessionHandler handler = new SslSessionHandler(session, null);
        SSLSession tls = handshake();
        handler.handshakeCompleted(tls);
        press("Reject");
        // After Reject the state is 2 and isAccepted returns false.
        assertEquals(2, AppletSession.getCertificateState(session));
        assertFalse(handler.isAccepted());

        Window first = AppletSession.getCertificateWindow(session);
        // Passing the same session again leaves the same window object in place.
        handler.handshakeCompleted(tls);
        assertSame(first, AppletSession.getCertificateWindow(session), "a decided state opens no new window");
    }

    @Test
    void aCertificateMatchingTheKnownOneIsAcceptedWithoutAWindow() throws Exception {
        SSLSession tls = handshake();
        // Known info built from the very peer certificate makes handshakeCompleted accept without
        // opening a window.
        CertificateInfo known = new CertificateInfo((X509Certificate) tls.getPeerCertificates()[0]);
        SslSessionHandler handler = new SslSessionHandler(session, known);
        handler.handshakeCompleted(tls);
        assertNull(AppletSession.getCertificateWindow(session));
        assertTrue(handler.isAccepted());
    }

    @Test
    void aCertificateWithTheKnownFieldsButAnotherKeyIsAskedAbout() throws Exception {
        X509Certificate seen = (X509Certificate) handshake().getPeerCertificates()[0];
        // Deleting the store makes the next handshake() generate a new key pair under the same
        // names.
        java.nio.file.Files.delete(dir.resolve("server.p12"));
        SSLSession tls = handshake(); // the same names, a new key
        CertificateInfo known = new CertificateInfo(seen);
        // Copying the new certificate's serial number into the known info keeps the serial from
        // being what sets the two apart.
        known.setSerialNumber(((X509Certificate) tls.getPeerCertificates()[0]).getSerialNumber().toString());
        new SslSessionHandler(session, known).handshakeCompleted(tls);
        assertNotNull(AppletSession.getCertificateWindow(session));
    }
}
