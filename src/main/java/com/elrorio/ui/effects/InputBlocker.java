package com.elrorio.ui.effects;

import java.awt.KeyEventDispatcher;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;

class InputBlocker extends MouseAdapter implements KeyEventDispatcher {

    InputBlocker() {
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        // Consume all key events while the busy state is active.
        e.consume();
        return true;
    }
}
