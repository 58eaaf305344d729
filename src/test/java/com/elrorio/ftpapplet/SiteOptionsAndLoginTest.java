/*
 * Covers three entry points of the window against the S3Fixture server. They are the Site options
 * dialog, the login window that opens when the window starts with a host parameter, and Enter in
 * the connect bar's password field. Each test points user.home at its temporary folder, so the
 * stored login and .elrorio-login are kept there. BeforeEach skips without a display, and
 * AfterEach restores user.home, disposes every window and disconnects. Waits go through await,
 * which runs a lookup on the event thread until it returns non-null.
 */
package com.elrorio.ftpapplet;

import static com.elrorio.ftpapplet.WebDavWindow.awaitDialog;
import static com.elrorio.ftpapplet.WebDavWindow.find;
import static com.elrorio.ftpapplet.WebDavWindow.onEdt;
import static com.elrorio.ftpapplet.WebDavWindow.pressOk;
import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.elrorio.filetransfer.S3Fixture;
import com.elrorio.ftpapplet.credentials.CredentialStore;
import com.elrorio.ftpapplet.input.ConnectionSettings;
import com.elrorio.ftpapplet.input.NavigableForm;

/**
 * File &gt; Site options... ({@link BrowserPanel}), the login window (parameter host) and the
 * connect bar's Enter, against the S3 server of {@link S3Fixture}.
 */
class SiteOptionsAndLoginTest {

    @TempDir
    Path dir;

    /**
     * user.home as it was before the test, restored after it.
     */
    private String home;
    private FtpClientFrame frame;

    @BeforeEach
    void homeFolder() {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        home = System.getProperty("user.home");
        System.setProperty("user.home", dir.toString());
    }

    @AfterEach
    void close() throws Exception {
        System.setProperty("user.home", home);
        EventQueue.invokeAndWait(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
        if (frame != null) {
            frame.getApplet().getSession().disconnect();
        }
    }

    private void open(String host) throws Exception {
        // Without a host, "a=b" takes the third place, so no host parameter is passed.
        frame = FtpClientFrame.open(new String[] {"localDir=" + dir, "showHiddenFiles=true", host == null ? "a=b" : "host=" + host});
    }

    private static String s3() throws Exception {
        return "s3" + S3Fixture.endpoint().substring("http".length());
    }

    /**
     * Null means "not found yet"; polls every 50 ms for up to 15000 ms, then returns the value
     * found.
     */
    private static <T> T await(Callable<T> found) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        T value;
        while ((value = onEdt(found)) == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertNotNull(value);
        return value;
    }

    /**
     * Returns true or null, not false, because await keeps polling only on null.
     */
    private void awaitRemote(String name) throws Exception {
        JTable table = frame.getApplet().getRemotePanel().getTable();
        await(() -> {
            for (int r = 0; r < table.getRowCount(); r++) {
                if (table.getValueAt(r, 1).toString().equals(name)) {
                    return true;
                }
            }
            return null;
        });
    }

    /**
     * The first menu's third item opens the dialog; invokeLater because the dialog is modal.
     */
    private JDialog options() throws Exception {
        EventQueue.invokeLater(() -> frame.getApplet().getJMenuBar().getMenu(0).getItem(2).doClick());
        return awaitDialog(JDialog.class);
    }

    /**
     * Searches only the panel's direct children; get throws if no box has that text.
     */
    private static JCheckBox box(Component panel, String text) {
        return Arrays.stream(((BrowserPanel) panel).getComponents()).filter(c -> c instanceof JCheckBox)
                .map(c -> (JCheckBox) c).filter(c -> c.getText().equals(text)).findFirst().get();
    }

    /** Clicks the key box, which opens the key chooser, and @return that chooser. */
    private static JFileChooser keyBox(BrowserPanel panel) throws Exception {
        // The click opens a modal chooser, so it goes through invokeLater and the chooser is found
        // inside any showing window.
        EventQueue.invokeLater(box(panel, "Log in with a private key (SFTP)")::doClick);
        return await(() -> Arrays.stream(Window.getWindows()).filter(Window::isShowing)
                .map(w -> find(w, JFileChooser.class)).filter(c -> c != null).findFirst().orElse(null));
    }

    /**
     * Waits until the dialog has closed, so its settings are applied before the checks.
     */
    private static void ok(JDialog dialog) throws Exception {
        pressOk(dialog);
        await(() -> dialog.isShowing() ? null : true);
    }

    /**
     * The key box's command, like its browse button's, is masked (empty), so KeyFileListener's
     * first test takes both: ticking the box opens the key chooser, the file picked is the key,
     * and OK makes SFTP log in with it; unticked (the chooser opens again), with the password.
     */
    @Test
    void siteOptionsSwitchBetweenPasswordAndKeyAndPickAKeyFile() throws Exception {
        // A one-byte file picked as the key.
        Path key = Files.write(dir.resolve("id_dsa"), new byte[1]);
        open(null);
        ConnectionSettings settings = frame.getApplet().getSession().getConnectionSettings();
        JDialog dialog = options();
        BrowserPanel panel = find(dialog, BrowserPanel.class);
        JFileChooser chooser = keyBox(panel);
        EventQueue.invokeAndWait(() -> {
            chooser.setSelectedFile(key.toFile());
            chooser.approveSelection();
        });
        // The key field takes the chosen path asynchronously, hence the wait.
        await(() -> BrowserPanel.getPublicKeyField(panel).getText().equals(key.toString()) ? true : null);
        ok(dialog);
        assertEquals(key.toString(), settings.getPrivateKeyFile());

        JDialog again = options();
        BrowserPanel ticked = find(again, BrowserPanel.class);
        // The reopened dialog shows the stored choice.
        assertTrue(box(ticked, "Log in with a private key (SFTP)").isSelected());
        // Clicking the ticked box unticks it and opens the chooser again, which is cancelled.
        EventQueue.invokeAndWait(keyBox(ticked)::cancelSelection);
        ok(again);
        assertFalse(settings.isUsePrivateKey());
    }

    /** "No password" clears and disables the key's password; Compress fills in the CompressionDefaults. */
    @Test
    void noPasswordClearsThePasswordAndCompressFillsInTheDefaults() throws Exception {
        open(null);
        BrowserPanel panel = find(options(), BrowserPanel.class);
        EventQueue.invokeAndWait(() -> {
            JPasswordField password = BrowserPanel.getPasswordField(panel);
            // Enabled first, so the toggle's clear-and-disable effect can be seen.
            password.setEnabled(true);
            password.setText("secret");
            BrowserPanel.getPasswordToggle(panel).doClick();
            assertEquals("", new String(password.getPassword()));
            assertFalse(password.isEnabled());
            BrowserPanel.getPasswordToggle(panel).doClick();
            assertTrue(password.isEnabled());
            box(panel, "Compress").doClick();
            assertTrue(BrowserPanel.getValueField(panel).isEnabled());
            // Ticking Compress enables the value field and fills in these exact defaults.
            assertEquals("zip, gz, bz2, 7z, rar, jpg, png, mp3, mp4", BrowserPanel.getTextField(panel).getText());
            assertEquals(4096L, BrowserPanel.getValueField(panel).getValue());
            box(panel, "Compress").doClick();
            // Unticking disables the text field again.
            assertFalse(BrowserPanel.getTextField(panel).isEnabled());
        });
    }

    /** Fills in the login window and @return its Log in button. */
    private static JButton login(JDialog window, boolean remember) throws Exception {
        // Takes the first text field, password field, check box and button found in the window, so
        // the window's layout order matters.
        return onEdt(() -> {
            find(window, JTextField.class).setText(S3Fixture.ACCESS_KEY);
            find(window, JPasswordField.class).setText(S3Fixture.SECRET_KEY);
            find(window, JCheckBox.class).setSelected(remember);
            return find(window, JButton.class);
        });
    }

    /**
     * A login remembered is filled in; with the box unticked the login is not remembered (what
     * was kept is removed), the session logs in, the home (the buckets) is listed, the window ends.
     */
    @Test
    void loginWithTheBoxUntickedListsTheHome() throws Exception {
        String bucket = S3Fixture.bucket("a.txt", "alpha");
        // A saved login, which the login window must fill in with its box ticked.
        CredentialStore.save(true, "kept", "pw", "");
        open(s3());
        JDialog window = awaitDialog(JDialog.class);
        assertEquals("kept", onEdt(() -> find(window, JTextField.class).getText()));
        assertTrue(onEdt(() -> find(window, JCheckBox.class).isSelected()));
        // invokeLater, because the click connects and may block.
        EventQueue.invokeLater(login(window, false)::doClick);
        awaitRemote(bucket);
        assertFalse(onEdt(window::isShowing));
        // With the box unticked no login file is left.
        assertFalse(Files.exists(dir.resolve(".elrorio-login")));
    }

    /**
     * Ticked, the sign-in (a stand-in) refuses, and the refusal's message asks the session for a
     * masked text, which throws: no login is made or kept, and the window stays.
     */
    @Test
    void rememberingIsRefusedBeforeAnyLogin() throws Exception {
        open(s3());
        JDialog window = awaitDialog(JDialog.class);
        JButton button = login(window, true);
        // onEdt carries the click's exception back to the test, where it is unwrapped to its
        // innermost cause.
        Throwable failed = assertThrows(Exception.class, () -> onEdt(() -> {
            button.doClick();
            return null;
        }));
        while (failed.getCause() != null) {
            failed = failed.getCause();
        }
        assertInstanceOf(NullPointerException.class, failed);
        assertTrue(Arrays.stream(failed.getStackTrace()).anyMatch(f -> f.getClassName().endsWith(".ConnectAction")));
        assertNull(frame.getApplet().getSession().getTransfer());
        assertTrue(onEdt(window::isShowing));
        assertFalse(Files.exists(dir.resolve(".elrorio-login")));
    }

    /**
     * Sent straight to the field as KEY_PRESSED with no character.
     */
    private static void press(Component field, int key) throws Exception {
        EventQueue.invokeAndWait(() -> field.dispatchEvent(
                new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, key, KeyEvent.CHAR_UNDEFINED)));
    }

    /** Enter in the connect bar's password field connects; another key does nothing. */
    @Test
    void enterInTheConnectBarConnects() throws Exception {
        String bucket = S3Fixture.bucket("b.txt", "bravo");
        String host = s3();
        open(null);
        NavigableForm bar = frame.getApplet().getConnectBar();
        EventQueue.invokeAndWait(() -> {
            bar.getHostField().setText(host);
            bar.getUserField().setText(S3Fixture.ACCESS_KEY);
            bar.getPasswordField().setText(S3Fixture.SECRET_KEY);
        });
        press(bar.getPasswordField(), KeyEvent.VK_A);
        Thread.sleep(500);
        // Half a second after a plain letter there is still no transfer.
        assertNull(frame.getApplet().getSession().getTransfer());
        press(bar.getPasswordField(), KeyEvent.VK_ENTER);
        // Enter connects, and the bucket appears in the remote listing.
        awaitRemote(bucket);
    }
}
