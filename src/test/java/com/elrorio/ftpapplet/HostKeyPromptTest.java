/*
 * Calls FingerprintVerifier.verify on a background thread, as a key exchange would, and answers
 * the HostKeyDialog it shows by clicking a button on the event thread. user.home points at a
 * temporary folder, so the saved-hosts file .elrorio-sites is written there. The property is
 * restored and the frame disposed in finally. The answers run in this order because the save from
 * "Accept and save" lets the next verify of the same key pass without a prompt.
 */
package com.elrorio.ftpapplet;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.elrorio.ftpapplet.input.ConnectionSettings;
import com.elrorio.inet.ssh.util.VerificationException;

import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The host-key prompt, called as the key exchange calls its verifier. */
class HostKeyPromptTest {

    @TempDir
    Path home;

    @Test
    void acceptsOnceSavesAndRejects() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        String userHome = System.getProperty("user.home");
        // Set before the frame opens and before any verify, so the saved-hosts file lands in the
        // temporary folder.
        System.setProperty("user.home", home.toString());
        FtpClientFrame frame = FtpClientFrame.open(new String[] {"localDir=" + home});
        try {
            AppletSession session = frame.getApplet().getSession();
            ConnectionSettings settings = session.getConnectionSettings();
            settings.setHost("sftp://127.0.0.1");
            settings.setPort(2222);
            byte[] key = newKey();

            verify(session, settings, key, "Accept once").get(10, TimeUnit.SECONDS);
            assertFalse(Files.exists(home.resolve(".elrorio-sites")));

            verify(session, settings, key, "Accept and save").get(10, TimeUnit.SECONDS);
            // The entry key is host and port with colons escaped as java.util.Properties writes
            // them.
            assertTrue(Files.readString(home.resolve(".elrorio-sites")).contains("sftp\\://127.0.0.1\\:2222="));
            // Runs on the test thread; a prompt here would block it, so returning at all shows the
            // key is known.
            new FingerprintVerifier(session, settings).verify(InetAddress.getLoopbackAddress(), key); // known: no prompt

            // Reject marks the connect cancelled, then stops at its masked status text: the dialog stays
            // until closed, and an unanswered prompt rejects the key.
            CompletableFuture<Void> rejected = verify(session, settings, newKey(), "Reject");
            HostKeyDialog dialog = awaitDialog();
            // After Reject the dialog stays open and must be closed by hand.
            EventQueue.invokeAndWait(dialog::dispose);
            ExecutionException e = assertThrows(ExecutionException.class, () -> rejected.get(10, TimeUnit.SECONDS));
            assertInstanceOf(VerificationException.class, e.getCause());
        } finally {
            System.setProperty("user.home", userHome);
            EventQueue.invokeAndWait(frame::dispose);
        }
    }

    /**
     * Each call makes a new RSA key pair, so two calls give different encoded public keys.
     */
    private static byte[] newKey() throws Exception {
        return KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded();
    }

    private static CompletableFuture<Void> verify(AppletSession session, ConnectionSettings settings, byte[] key,
            String answer) throws Exception {
        FingerprintVerifier verifier = new FingerprintVerifier(session, settings);
        // The checked VerificationException is wrapped so it can leave the Runnable; the future
        // then fails with a CompletionException around it.
        CompletableFuture<Void> done = CompletableFuture.runAsync(() -> {
            try {
                verifier.verify(InetAddress.getLoopbackAddress(), key);
            } catch (VerificationException e) {
                throw new IllegalStateException(e);
            }
        });
        HostKeyDialog dialog = awaitDialog();
        try {
            EventQueue.invokeAndWait(() -> find(dialog, answer).doClick());
        } catch (InvocationTargetException e) {
            // An exception from the click is allowed only for "Reject"; the failure message is its
            // cause.
            assertEquals("Reject", answer, e.getCause().toString());
        }
        // Unwraps CompletionException, then IllegalStateException, so the returned future fails
        // with the VerificationException itself; a success passes through unchanged.
        return done.exceptionallyCompose(t -> CompletableFuture.failedFuture(t.getCause().getCause()));
    }

    /**
     * Polls up to 200 times at 50 ms, about 10 seconds.
     */
    private static HostKeyDialog awaitDialog() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof HostKeyDialog && w.isShowing()) {
                    return (HostKeyDialog) w;
                }
            }
            Thread.sleep(50);
        }
        return fail("no host-key dialog");
    }

    /**
     * Depth-first search through nested containers; returns the first button with exactly that
     * text, or null.
     */
    private static AbstractButton find(java.awt.Container c, String text) {
        for (java.awt.Component child : c.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
                return (AbstractButton) child;
            }
            if (child instanceof java.awt.Container) {
                AbstractButton b = find((java.awt.Container) child, text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }
}
