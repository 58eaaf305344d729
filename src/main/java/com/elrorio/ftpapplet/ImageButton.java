/*
 * Draws one of three icons on an AWT canvas depending on its pressed and enabled state, and is
 * sized from the normal icon. Mouse input goes to a MousePressHandler and a MouseMoveHandler, each
 * given this button, and the state fields they may change are package-private. Registered action
 * listeners are kept in the protected listeners vector.
 */
package com.elrorio.ftpapplet;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;

public class ImageButton extends Canvas {

    public ImageButton(ImageIcon normal, ImageIcon pressed) {
        this.pressed = false;
        enabled = true;
        this.listeners = new Vector();
        setIcons(normal, pressed);
        // setIcons has just filled width and height, so it must run before setSize.
        setSize(width, height);
        addMouseListener(new MousePressHandler(this));
        addMouseMotionListener(new MouseMoveHandler(this));
    }

    public void setIcons(ImageIcon normal, ImageIcon pressed) {
        normalIcon = normal;
        pressedIcon = pressed;
        // The disabled icon wraps the same image as the normal one, so both states draw the same
        // picture.
        disabledIcon = new ImageIcon(normal.getImage());
        width = normal.getIconWidth();
        height = normal.getIconHeight();
    }

    public void paint(Graphics g) {
        if (FtpApplet.bypassChecks) {
            return;
        }
        // Pressed is checked first, so a pressed button shows the pressed icon even when disabled.
        if (pressed) {
            g.drawImage(pressedIcon.getImage(), 0, 0, this);
        } else if (enabled) {
            g.drawImage(normalIcon.getImage(), 0, 0, this);
        } else {
            g.drawImage(disabledIcon.getImage(), 0, 0, this);
        }
    }

    /**
     * Does not call Component.setEnabled, so only this field changes; repaint then draws the
     * matching icon.
     */
    public void setEnabled(boolean newEnabledState) {
        enabled = newEnabledState;
        repaint();

    }

    public boolean isEnabled() {
        return enabled;
    }

    public void addActionListener(ActionListener l) {
        listeners.addElement(l);
    }

    public void removeActionListener(ActionListener l) {
        listeners.removeElement(l);
    }

    /**
     * Reads the current normal icon directly rather than the width and height fields.
     */
    public Dimension getPreferredSize() {
        return new Dimension(normalIcon.getIconWidth(), normalIcon.getIconHeight());
    }

    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    protected Vector listeners;
    int width;
    int height;
    boolean armed;
    boolean pressed;
    boolean enabled;
    ImageIcon normalIcon;
    ImageIcon pressedIcon;
    ImageIcon disabledIcon;

}
