/*
 * Shows an unknown SSH host key in a modal dialog registered with the session, for a decision to
 * accept and save it, accept it once or reject it. setHost and setFingerprint fill the labels
 * before prompt is called. prompt stores the listener, shows the dialog and blocks until the
 * dialog is hidden. Each button press goes through actionPerformed to one listener method, and the
 * dialog stays up until close is called.
 */
package com.elrorio.ftpapplet;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Shows the host and the fingerprint of an SSH server's key that the saved settings don't
 * hold, and hands the user's answer (accept and save, accept once, reject) to its listener.
 * {@link #prompt} waits until the dialog is closed; closing it otherwise answers nothing.
 */
public class HostKeyDialog extends JDialog implements ActionListener {

    private final JLabel hostLabel = new JLabel();
    private final JLabel fingerprintLabel = new JLabel();
    private final JButton saveButton = new JButton("Accept and save");
    private final JButton onceButton = new JButton("Accept once");
    private final JButton rejectButton = new JButton("Reject");
    private HostKeyPromptListener listener;

    /**
     * The dialog is modal over the frame that holds owner, so showing it blocks until it is
     * hidden. DISPOSE_ON_CLOSE lets the window's close box end the dialog without any listener
     * call.
     */
    public HostKeyDialog(Component owner, AppletSession session) {
        super(JOptionPane.getFrameForComponent(owner), "Host key", true);
        session.registerDialog(this);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        JPanel labels = new JPanel(new GridLayout(0, 1, 4, 4));
        labels.add(new JLabel("The server's host key is not known."));
        labels.add(hostLabel);
        labels.add(fingerprintLabel);
        JPanel buttons = new JPanel();
        for (JButton button : new JButton[] { saveButton, onceButton, rejectButton }) {
            button.addActionListener(this);
            buttons.add(button);
        }
        getContentPane().add(labels, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
    }

    public void setHost(String host) {
        hostLabel.setText("Host: " + host);
    }

    public void setFingerprint(String fingerprint) {
        fingerprintLabel.setText("Fingerprint: " + fingerprint);
    }

    /** Shows the dialog, from any thread, and returns once it is closed. */
    public void prompt(HostKeyPromptListener listener) {
        this.listener = listener;
        Runnable show = new Runnable() {
            public void run() {
                pack();
                setLocationRelativeTo(getOwner());
                setVisible(true);
            }
        };
        // On the event thread, the modal setVisible already blocks here while nested event
        // dispatch keeps the interface responsive. invokeAndWait throws an Error when called from
        // that thread, hence the direct call.
        if (SwingUtilities.isEventDispatchThread()) {
            show.run();
            return;
        }
        // Off the event thread, the caller waits for show to finish, which for a modal dialog is
        // when it closes. An interrupt restores the flag and returns at once, and an exception
        // inside show is rethrown unchecked with its cause.
        try {
            SwingUtilities.invokeAndWait(show);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        }
    }

    public void close() {
        setVisible(false);
        dispose();
    }

    /**
     * Any source other than the two accept buttons counts as reject. No branch hides the dialog,
     * so prompt keeps waiting until close is called or the window is closed.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == saveButton) {
            listener.acceptAndSave(this);
        } else if (e.getSource() == onceButton) {
            listener.acceptOnce(this);
        } else {
            listener.reject(this);
        }
    }
}
