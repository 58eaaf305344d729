package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;
import java.awt.event.KeyListener;

import javax.swing.JButton;

/** A button of the applet's window; a subclass that does its own work reaches the session. */
public class ThemedButton extends JButton {

    protected AppletSession session;

    public ThemedButton(ActionListener listener, AppletSession session, String text) {
        super(text);
        this.session = session;
        addActionListener(listener);
    }

    /**
     * This form leaves session null, so a subclass that reaches the session needs the other
     * constructor.
     */
    public ThemedButton(ActionListener listener, KeyListener keys, FtpApplet theme, String text) {
        super(text);
        addActionListener(listener);
        addKeyListener(keys);
    }
}
