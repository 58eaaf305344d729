package com.elrorio.ftpapplet;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/**
 * Follows a drag that began on an {@link ImageButton}: the button shows pressed while the
 * pointer is over it, and a release off it does nothing.
 */
class MouseMoveHandler extends MouseMotionAdapter {

    final ImageButton button;

    MouseMoveHandler(ImageButton button) {
        this.button = button;
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        // Only a drag that began with a press on an enabled button counts. While it lasts, pressed
        // follows the pointer, so a release off the button does not fire.
        if (!button.armed) {
            return;
        }
        button.pressed = button.contains(e.getPoint());
        button.repaint();
    }
}
