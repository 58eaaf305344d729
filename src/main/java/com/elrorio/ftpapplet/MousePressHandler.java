package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Presses an {@link ImageButton}: a press arms it and shows the pressed image, and a release
 * while it shows pressed (over the button, {@link MouseMoveHandler}) tells its action
 * listeners. A disabled button takes no press.
 */
class MousePressHandler extends MouseAdapter {

    final ImageButton button;

    MousePressHandler(ImageButton button) {
        this.button = button;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // A disabled button is never armed, so the drag and the release that follow do nothing.
        if (!button.enabled) {
            return;
        }
        button.pressed = true;
        button.armed = true;
        button.repaint();
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        // Whether to fire is decided before the state is cleared. The button is released and
        // repainted before any listener runs.
        boolean fire = button.pressed && button.armed;
        button.pressed = false;
        button.armed = false;
        button.repaint();
        if (!fire) {
            return;
        }
        ActionEvent event = new ActionEvent(button, ActionEvent.ACTION_PERFORMED, null);
        // The loop runs over a copy, so a listener may add or remove listeners while it runs.
        for (Object listener : button.listeners.toArray()) {
            ((ActionListener) listener).actionPerformed(event);
        }
    }
}
